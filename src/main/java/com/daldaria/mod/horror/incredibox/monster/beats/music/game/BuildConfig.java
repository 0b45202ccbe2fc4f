package com.daldaria.mod.horror.incredibox.monster.beats.music.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.daldaria.mod.horror.incredibox.monster.beats.music.game";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "0.3.7";
}
