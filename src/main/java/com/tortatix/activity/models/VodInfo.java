package com.tortatix.activity.models;

import java.util.ArrayList;
import java.util.List;

/**
 * What the on-demand player plays: one url and one resolution label ("" when none) per item.
 */
public class VodInfo {
    public List<Object> items = new ArrayList<>();
    public List<String> urls = new ArrayList<>();
    public List<String> resolutions = new ArrayList<>();
    public int index;
    public String title;
}
