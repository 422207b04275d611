/*
 * Holds mutable static state shared across the download screen: listUrl gives row order, and the
 * maps key each URL to its progress bar, progress text, row position and Async task. The adapter,
 * item views and handler read and write these directly.
 */
package com.galvimex.muldownloadtest;

import android.os.Build;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvimex.muldownloadtest.task.Async;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用常量
 */
public final class AppConstants {

	public static List<String> listUrl = new ArrayList<String>();

	public static Map<String,ProgressBar> mapPbPercent = new HashMap<String, ProgressBar>();
    public static Map<String,TextView> mapTvProgress = new HashMap<String, TextView>();
    public static Map<String, Integer> mapPosition = new HashMap<String, Integer>();
	public static Map<String, Async> mapTask = new HashMap<String, Async>();

	public static String osVersion = Build.VERSION.RELEASE;
}
