// Stand-in for AppLovin's SDK configuration: a type only.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
