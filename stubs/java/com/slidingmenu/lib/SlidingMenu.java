package com.slidingmenu.lib;

public class SlidingMenu {
}
