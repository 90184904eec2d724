/*
 * Supplies fixed label/code tables for picker lists and turns stored codes back into Chinese
 * display labels. Each list method builds a fresh ArrayList of NameCodeBean pairs, label first and
 * code second. Each list's partner lookup method maps the same codes back to the same labels
 * through a chain of string comparisons, so the two must be edited together. The lookups call
 * code.equals, so a null code throws NullPointerException instead of reaching the default label.
 * getDate stands apart and produces a numeric range as strings, and getTypeName has no list
 * counterpart here.
 */
package drabelio.sino.jane.com.drabelio.util;

import java.util.ArrayList;
import java.util.List;

import drabelio.sino.jane.com.drabelio.bean.mine.NameCodeBean;

public class NameCodeUtils {

    /**
     * Builds a new list on each call, so a caller may sort or edit it without affecting later
     * calls; male is code "1" and female is code "2".
     */
    public static ArrayList<NameCodeBean> getGenders() {
        ArrayList<NameCodeBean> values = new ArrayList<>();
        values.add(new NameCodeBean("男", "1"));
        values.add(new NameCodeBean("女", "2"));
        return values;
    }

    /**
     * Codes are not consecutive: party member is "1", league member "3" and the masses "13", and
     * getGavermentName recognizes exactly these three.
     */
    public static ArrayList<NameCodeBean> getGaverments() {
        ArrayList<NameCodeBean> values = new ArrayList<>();
        values.add(new NameCodeBean("党员", "1"));
        values.add(new NameCodeBean("团员", "3"));
        values.add(new NameCodeBean("群众", "13"));
        return values;
    }

    /**
     * Entries are in display order, not code order, so a picker shows item 0 with code "4"; pick
     * items by code, not by position. Codes "1" to "6" each occur once.
     */
    public static ArrayList<NameCodeBean> getTechangs() {
        ArrayList<NameCodeBean> values = new ArrayList<>();
        values.add(new NameCodeBean("时评文章", "4"));
        values.add(new NameCodeBean("微博编辑", "1"));
        values.add(new NameCodeBean("图像处理", "3"));
        values.add(new NameCodeBean("其他", "6"));
        values.add(new NameCodeBean("摄影摄像", "5"));
        values.add(new NameCodeBean("话题策划", "2"));
        return values;
    }

    /**
     * Maps each code from getTechangs back to its label, testing in the same order as the list.
     * Code "6" and every unknown code both give "其他", so the label alone cannot tell them apart;
     * for example "5" gives 摄影摄像 while "7" gives 其他.
     */
    public static String getTechangName(String code) {
        if (code.equals("4")) {
            return "时评文章";
        } else if (code.equals("1")) {
            return "微博编辑";
        } else if (code.equals("3")) {
            return "图像处理";
        } else if (code.equals("6")) {
            return "其他";
        } else if (code.equals("5")) {
            return "摄影摄像";
        } else if (code.equals("2")) {
            return "话题策划";
        } else {
            return "其他";
        }
    }

    /**
     * Recognizes only the three codes from getGaverments; any other code, such as "2", yields
     * "其他".
     */
    public static String getGavermentName(String code) {
        if (code.equals("1")) {
            return "党员";
        } else if (code.equals("3")) {
            return "团员";
        } else if (code.equals("13")) {
            return "群众";
        } else {
            return "其他";
        }
    }


    /**
     * Returns every integer from min to max inclusive as a decimal string, in ascending order. For
     * min 1 and max 4 the loop runs 4 - 1 + 1 = 4 times and yields "1", "2", "3", "4". When max
     * equals min there is one entry, and when max is below min the count is zero or negative, so
     * the list is empty.
     */
    public static List<String> getDate(int min, int max) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < max - min + 1; i++) {

            // Concatenating with an empty string turns the int into plain decimal text with no
            // padding, so 5 becomes "5", not "05".
            values.add("" + (min + i));
        }
        return values;
    }


    /**
     * Ethnic group choices in display order, with code "1" first; codes are not sorted, so callers
     * must select by code. getMinzuName holds the same pairs and has to change along with this
     * list.
     */
    public static ArrayList<NameCodeBean> getMinzus() {
        ArrayList<NameCodeBean> values = new ArrayList<>();
        values.add(new NameCodeBean("汉族", "1"));
        values.add(new NameCodeBean("壮族", "59"));
        values.add(new NameCodeBean("朝鲜族", "14"));
        values.add(new NameCodeBean("德昂族", "45"));
        values.add(new NameCodeBean("景颇族", "35"));
        values.add(new NameCodeBean("藏族", "10"));
        values.add(new NameCodeBean("珞巴族", "55"));
        values.add(new NameCodeBean("俄罗斯族", "47"));
        values.add(new NameCodeBean("独龙族", "52"));
        values.add(new NameCodeBean("撒拉族", "37"));
        values.add(new NameCodeBean("满族", "3"));

        values.add(new NameCodeBean("回族", "4"));
        values.add(new NameCodeBean("维吾尔族", "6"));
        values.add(new NameCodeBean("土家族", "7"));
        values.add(new NameCodeBean("彝族", "8"));
        values.add(new NameCodeBean("羌族", "29"));
        values.add(new NameCodeBean("蒙古族", "9"));
        values.add(new NameCodeBean("布依族", "11"));
        values.add(new NameCodeBean("侗族", "12"));
        values.add(new NameCodeBean("白族", "15"));
        values.add(new NameCodeBean("哈萨克族", "17"));
        values.add(new NameCodeBean("黎族", "18"));
        values.add(new NameCodeBean("傣族", "19"));
        values.add(new NameCodeBean("畲族", "20"));
        values.add(new NameCodeBean("傈僳族", "21"));
        values.add(new NameCodeBean("仡佬族", "22"));
        values.add(new NameCodeBean("东乡族", "61"));
        values.add(new NameCodeBean("水族", "26"));
        values.add(new NameCodeBean("佤族", "27"));
        values.add(new NameCodeBean("仫佬族", "31"));
        values.add(new NameCodeBean("锡伯族", "32"));
        values.add(new NameCodeBean("柯尔克孜族", "33"));
        values.add(new NameCodeBean("达斡尔族", "66"));
        values.add(new NameCodeBean("毛南族", "36"));
        values.add(new NameCodeBean("塔吉克族", "38"));
        values.add(new NameCodeBean("普米族", "40"));
        values.add(new NameCodeBean("穿青人", "57"));
        values.add(new NameCodeBean("阿昌族", "39"));
        values.add(new NameCodeBean("鄂温克族", "41"));
        values.add(new NameCodeBean("怒族", "42"));
        values.add(new NameCodeBean("基诺族", "44"));
        values.add(new NameCodeBean("保安族", "46"));
        values.add(new NameCodeBean("裕固族", "48"));
        values.add(new NameCodeBean("苗族", "5"));

        values.add(new NameCodeBean("京族", "43"));
        values.add(new NameCodeBean("门巴族", "50"));
        values.add(new NameCodeBean("鄂伦春族", "51"));
        values.add(new NameCodeBean("塔塔尔族", "53"));
        values.add(new NameCodeBean("赫哲族", "54"));
        values.add(new NameCodeBean("瑶族", "13"));
        values.add(new NameCodeBean("纳西族", "28"));
        values.add(new NameCodeBean("穿青族", "57"));


        values.add(new NameCodeBean("乌兹别克族", "49"));
        values.add(new NameCodeBean("布朗族", "56"));
        values.add(new NameCodeBean("哈尼族", "16"));
        return values;
    }


    /**
     * Tests the code against each branch in turn and keeps the label of the first match, following
     * the order of getMinzus. The default here is "未知", not the "其他" used by the other lookups, so
     * a caller checking for a fallback label has to compare against this one.
     */
    public static String getMinzuName(String code) {
        String minzu = "未知";
        if (code.equals("1")) {
            minzu = "汉族";
        } else if (code.equals("59")) {
            minzu = "壮族";
        } else if (code.equals("14")) {
            minzu = "朝鲜族";
        }
        else if (code.equals("45")) {
            minzu = "德昂族";

        } else if (code.equals("35")) {
            minzu = "景颇族";

        } else if (code.equals("10")) {
            minzu = "藏族";

        }
        else if (code.equals("55")) {
            minzu = "珞巴族";
        } else if (code.equals("47")) {
            minzu = "俄罗斯族";

        }
        else if (code.equals("52")) {
            minzu = "独龙族";

        }
        else if (code.equals("37")) {
            minzu = "撒拉族";

        }
        else if (code.equals("3")) {
            minzu = "满族";

        } else if (code.equals("4")) {
            minzu = "回族";

        } else if (code.equals("6")) {
            minzu = "维吾尔族";

        } else if (code.equals("7")) {
            minzu = "土家族";

        } else if (code.equals("8")) {
            minzu = "彝族";

        } else if (code.equals("29")) {
            minzu = "羌族";

        } else if (code.equals("9")) {
            minzu = "蒙古族";

        } else if (code.equals("11")) {
            minzu = "布依族";

        } else if (code.equals("12")) {
            minzu = "侗族";

        } else if (code.equals("15")) {
            minzu = "白族";

        } else if (code.equals("17")) {
            minzu = "哈萨克族";

        } else if (code.equals("18")) {
            minzu = "黎族";

        } else if (code.equals("19")) {
            minzu = "傣族";

        } else if (code.equals("20")) {
            minzu = "畲族";

        } else if (code.equals("21")) {
            minzu = "傈僳族";

        } else if (code.equals("22")) {
            minzu = "仡佬族";

        }
        else if (code.equals("61")) {
            minzu = "东乡族";

        } else if (code.equals("26")) {
            minzu = "水族";

        } else if (code.equals("27")) {
            minzu = "佤族";

        } else if (code.equals("31")) {
            minzu = "仫佬族";

        } else if (code.equals("32")) {
            minzu = "锡伯族";

        } else if (code.equals("33")) {
            minzu = "柯尔克孜族";

        } else if (code.equals("66")) {
            minzu = "达斡尔族";

        } else if (code.equals("36")) {
            minzu = "毛南族";

        } else if (code.equals("38")) {
            minzu = "塔吉克族";

        } else if (code.equals("40")) {
            minzu = "普米族";

        } else if (code.equals("57")) {
            minzu = "穿青人";

        } else if (code.equals("39")) {
            minzu = "阿昌族";

        } else if (code.equals("41")) {
            minzu = "鄂温克族";

        } else if (code.equals("42")) {
            minzu = "怒族";

        } else if (code.equals("44")) {
            minzu = "基诺族";

        } else if (code.equals("46")) {
            minzu = "保安族";

        } else if (code.equals("48")) {
            minzu = "裕固族";

        }
        else if (code.equals("5")) {
            minzu = "苗族";

        } else if (code.equals("43")) {
            minzu = "京族";

        } else if (code.equals("50")) {
            minzu = "门巴族";

        } else if (code.equals("51")) {
            minzu = "鄂伦春族";

        } else if (code.equals("53")) {
            minzu = "塔塔尔族";

        } else if (code.equals("54")) {
            minzu = "赫哲族";

        } else if (code.equals("13")) {
            minzu = "瑶族";

        } else if (code.equals("28")) {
            minzu = "纳西族";

        } else if (code.equals("57")) {
            minzu = "穿青族";

        } else if (code.equals("49")) {
            minzu = "乌兹别克族";

        } else if (code.equals("56")) {
            minzu = "布朗族";

        } else if (code.equals("16")) {
            minzu = "哈尼族";

        }


        // A code matched by no branch, such as "2" or "0", returns the initial "未知".
        return minzu;
    }


    /**
     * Lists codes "8" and "9" ahead of "1" to "7", so display order differs from code order;
     * getAccountName maps the same nine codes back to these labels.
     */
    public static ArrayList<NameCodeBean> getAccountTypes() {
        ArrayList<NameCodeBean> values = new ArrayList<>();
        values.add(new NameCodeBean("微信账号", "8"));
        values.add(new NameCodeBean("抖音", "9"));
        values.add(new NameCodeBean("天涯论坛", "1"));
        values.add(new NameCodeBean("新浪微博", "2"));
        values.add(new NameCodeBean("腾讯网", "3"));
        values.add(new NameCodeBean("新浪网", "4"));
        values.add(new NameCodeBean("搜狐网", "5"));
        values.add(new NameCodeBean("凤凰网", "6"));
        values.add(new NameCodeBean("百度帐号", "7"));
        return values;
    }

    //社交账号平台（8微信、9抖音、1天涯论坛、2新浪微博、3腾讯网、4新浪网、5搜狐网、6凤凰网、7百度帐号）
    public static String getAccountName(String code) {
        // Covers all nine codes from getAccountTypes; any other code, for example "10", gives
        // "其他".
        if (code.equals("8")) {
            return "微信账号";

        } else if (code.equals("1")) {
            return "天涯论坛";
        } else if (code.equals("2")) {
            return "新浪微博";
        } else if (code.equals("3")) {
            return "腾讯网";
        } else if (code.equals("4")) {
            return "新浪网";
        } else if (code.equals("5")) {
            return "搜狐网";
        } else if (code.equals("6")) {
            return "凤凰网";
        } else if (code.equals("7")) {
            return "百度帐号";
        } else if (code.equals("9")) {
            return "抖音";
        } else {
            return "其他";
        }
    }


    //用户类型(1:核心;2:骨干;3:普通;4:专家)
    public static String getTypeName(String code) {
        // Codes "1" to "4" map to the four labels; anything else, including "0" or "5", falls
        // through to "其他".
        if (code.equals("1")) {
            return "核心";

        } else if (code.equals("2")) {
            return "骨干";
        } else if (code.equals("3")) {
            return "普通";
        } else if (code.equals("4")) {
            return "专家";

        } else {
            return "其他";
        }


    }


}
