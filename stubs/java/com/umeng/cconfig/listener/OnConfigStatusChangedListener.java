package com.umeng.cconfig.listener;

/** Stand-in for Umeng remote config's listener type (only its presence is checked). */
public interface OnConfigStatusChangedListener {
}
