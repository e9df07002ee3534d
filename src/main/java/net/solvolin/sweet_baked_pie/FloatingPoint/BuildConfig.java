package net.solvolin.sweet_baked_pie.FloatingPoint;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
