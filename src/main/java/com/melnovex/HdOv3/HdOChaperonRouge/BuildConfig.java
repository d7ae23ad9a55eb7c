package com.melnovex.HdOv3.HdOChaperonRouge;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
