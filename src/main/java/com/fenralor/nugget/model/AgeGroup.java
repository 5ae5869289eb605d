/*
 * Six constants, each pairing boy or girl with one age band.
 */
package com.fenralor.nugget.model;

public enum AgeGroup {
  BOY_0_4(), GIRL_0_4(), BOY_5_7(), GIRL_5_7(), BOY_8_10(), GIRL_8_10()
}
