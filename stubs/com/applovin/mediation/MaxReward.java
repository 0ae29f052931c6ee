// Stand-in for an AppLovin MAX reward: a type only.
package com.applovin.mediation;

public class MaxReward {
}
