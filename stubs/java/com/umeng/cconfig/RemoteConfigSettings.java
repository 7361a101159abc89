package com.umeng.cconfig;

/** Stand-in for Umeng remote config's settings type (only its presence is checked). */
public class RemoteConfigSettings {
}
