/*
 * Keeps reply strings in static fields shared across the process: one for recommendations, one for
 * categories, and four ranking slots that a getter and setter pair address by type number 1 to 4.
 * Every field starts empty.
 */
package com.drarator.http;

/**
 * 数据缓存类：包含 推荐 书籍 排行榜 书城信息 的 缓存
 *
 */
public class DataCache
{
    public static String recommendCachestr = "";
    public static String rankCachestr1 = "";
    public static String rankCachestr2 = "";
    public static String rankCachestr3 = "";
    public static String rankCachestr4 = "";
    public static String categoryCachestr = "";

    /**
     * Types 1 to 4 return their slot. Any other type returns an empty string, which looks the same
     * as an unfilled slot.
     */
    public static String rankCachestr(int type)
    {
        String cachestr = "";
        switch (type)
        {
            case 1:
                cachestr = rankCachestr1;
                break;
            case 2:
                cachestr = rankCachestr2;
                break;
            case 3:
                cachestr = rankCachestr3;
                break;
            case 4:
                cachestr = rankCachestr4;
                break;
        }
        return cachestr;
    }
    /**
     * Types outside 1 to 4 are ignored and nothing is stored.
     */
    public static void setrankCachestr(String str,int type)
    {
        switch (type)
        {
            case 1:
                rankCachestr1 = str;
                break;
            case 2:
                rankCachestr2 = str;
                break;
            case 3:
                rankCachestr3 = str;
                break;
            case 4:
                rankCachestr4 = str;
                break;
        }
    }

}
