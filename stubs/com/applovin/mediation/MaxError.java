// Stand-in for an AppLovin MAX error: a type only.
package com.applovin.mediation;

public class MaxError {
}
