package com.rd.pageindicatorview;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int piv_animationDuration = 2130969112;
      public static final int piv_animationType = 2130969113;
      public static final int piv_autoVisibility = 2130969114;
      public static final int piv_count = 2130969115;
      public static final int piv_dynamicCount = 2130969116;
      public static final int piv_interactiveAnimation = 2130969117;
      public static final int piv_orientation = 2130969118;
      public static final int piv_padding = 2130969119;
      public static final int piv_radius = 2130969120;
      public static final int piv_rtl_mode = 2130969121;
      public static final int piv_scaleFactor = 2130969122;
      public static final int piv_select = 2130969123;
      public static final int piv_selectedColor = 2130969124;
      public static final int piv_strokeWidth = 2130969125;
      public static final int piv_unselectedColor = 2130969126;
      public static final int piv_viewPager = 2130969127;

      private attr() {
      }
   }

   public static final class id {
      public static final int auto = 2131296354;
      public static final int color = 2131296530;
      public static final int drop = 2131296597;
      public static final int fill = 2131296671;
      public static final int horizontal = 2131296781;
      public static final int none = 2131297226;
      public static final int off = 2131297233;
      public static final int on = 2131297236;
      public static final int scale = 2131297499;
      public static final int slide = 2131297572;
      public static final int swap = 2131297621;
      public static final int thinWorm = 2131297670;
      public static final int vertical = 2131297990;
      public static final int worm = 2131298050;

      private id() {
      }
   }

   public static final class styleable {
      public static final int PageIndicatorView_piv_animationDuration = 0;
      public static final int PageIndicatorView_piv_animationType = 1;
      public static final int PageIndicatorView_piv_autoVisibility = 2;
      public static final int PageIndicatorView_piv_count = 3;
      public static final int PageIndicatorView_piv_dynamicCount = 4;
      public static final int PageIndicatorView_piv_interactiveAnimation = 5;
      public static final int PageIndicatorView_piv_orientation = 6;
      public static final int PageIndicatorView_piv_padding = 7;
      public static final int PageIndicatorView_piv_radius = 8;
      public static final int PageIndicatorView_piv_rtl_mode = 9;
      public static final int PageIndicatorView_piv_scaleFactor = 10;
      public static final int PageIndicatorView_piv_select = 11;
      public static final int PageIndicatorView_piv_selectedColor = 12;
      public static final int PageIndicatorView_piv_strokeWidth = 13;
      public static final int PageIndicatorView_piv_unselectedColor = 14;
      public static final int PageIndicatorView_piv_viewPager = 15;
      public static final int[] PageIndicatorView = new int[]{2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127};

      private styleable() {
      }
   }
}
