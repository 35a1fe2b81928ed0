package com.ralvazo.ofjx.rel.resources;

public final class R {
  public static final class color {
    public static final int app_bgicon = 0x7f090000;

    public static final int colorAccent = 0x7f090001;

    public static final int colorPrimary = 0x7f090002;

    public static final int colorPrimaryDark = 0x7f090003;
  }

  public static final class mipmap {
    public static final int app_fricon = 0x7f030000;

    public static final int app_icon = 0x7f030001;

    public static final int app_icon_round = 0x7f030002;
  }

  public static final class xml {
    public static final int permission_file_paths = 0x7f060001;
  }
}
