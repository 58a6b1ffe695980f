package com.welrodor.finance;

public final class R {

  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_fx = 2130968582;
  }

  public static final class id {
    private id() {}

    public static int widget_bg = 2131034198;

    public static int widget_daily = 2131034199;

    public static int widget_metrics_row = 2131034200;

    public static int widget_pnl = 2131034201;

    public static int widget_root = 2131034202;

    public static int widget_title = 2131034203;

    public static int widget_total = 2131034204;

    public static int widget_updated = 2131034205;
  }

  public static final class layout {
    private layout() {}

    public static int widget_finance = 2131165193;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131230721;

    public static int widget_desc = 2131230805;

    public static int widget_name = 2131230806;
  }

  public static final class style {
    private style() {}

    public static int Theme_FinanceXael = 2131296264;

    public static int Theme_FinanceXael_Dialog = 2131296265;
  }

  public static final class xml {
    private xml() {}

    public static int finance_widget_info = 2131427328;
  }
}
