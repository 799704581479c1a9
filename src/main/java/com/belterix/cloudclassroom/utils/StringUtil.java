/*
 * Static string helpers: emptiness and error checks on server responses, placeholder formatting,
 * HTML tag clean-up, date and duration formatting, number-to-Chinese and number-to-letter
 * conversion, and file-size text. The date helpers create a new SimpleDateFormat on each call and
 * default to the dateFormatter pattern.
 */
package com.belterix.cloudclassroom.utils;

import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class StringUtil {
	
    public static boolean isNotEmpty(String s) {
        return s != null && !"".equals(s.trim());
    }

    /**
     * 来自web服务器的数字化数组是否为空
     */
    public static boolean isArraysEmpty(String s) {
        // Only the exact text "[]" after trimming counts; s must not be null.
        return "[]".equals(s.trim());
    }

    /**
     * 检查字符串是否为空，包括空字符串，空白字符串，和做了trim之后是否为空字符串
     */
	public static boolean isEmpty(String s){
		return (s==null)||"".equals(s.trim());
	}

	/**
     * 格式化,按顺序用参数替换{0}、{1}等占位符
     */
	public static String format(String src, Object... objects) {
		int k = 0;
		for(Object obj : objects) {
			// Each pass replaces every occurrence of one placeholder, in argument order, so a
			// value that itself contains a later placeholder is replaced too: format("{0}", "{1}",
			// "x") gives "x". Arguments must be non-null.
			src = src.replace("{"+(k++)+"}", obj.toString());
		}
		return src;
	}


	/**
	 * 将字符串中的p标签换成br标签
	 * @param tag 待操作的字符串
	 * @return 返回替换完成的字符串
	 */
	public static String replacePTag(String tag){
		String result = tag;
		if (result==null) {
			result = "";
			return result;
		}
		// Runs only when the text starts with lowercase "<p" and is longer than 3 characters.
		// Example "<p>a</p><p>b</p>": the greedy first pattern strips the outer pair to
		// "a</p><p>b", the second drops "</p>" giving "a<p>b", the third yields "a<br>b".
		if (result.length() > 3) {
			String pre = result.substring(0, 2);
			int x = pre.indexOf("<p");
			if (x > -1) {
				// 去掉外层的p标签
				result = result.replaceAll("<[p|P][^>]*>([\\s\\S]*)</?[p|P][^>]*>", "$1");
				// 去掉结束的p标签
				result = result.replaceAll("</[p|P][^>]*>", "");
				// 其余的开始p标签换成br
				result = result.replaceAll("<[p|P][^>]*>", "<br>");
			}
		}
		return result;
	}
	
	/**
	 * 将末尾的连续的<br/>标签全部去掉
	 */
	public static String replaceEndBrTag(String str) {
		if (str == null) {
			return "";
		}
		// Matches only self-closing forms such as "<br/>" or "< br / >", with whitespace allowed
		// between them; a plain "<br>" at the end is kept.
		String result = str.replaceAll("(?:<\\s*br\\s*\\/\\s*>\\s*)+$", "");
		return result;
	}

	/**
	 * java.util.Date->java.lang.String
	 */
	public static String dateToString(Date date){
		return dateToString(date, dateFormatter);
	}

	public static String dateToString(Date date,String fomatter){
		SimpleDateFormat formatter = new SimpleDateFormat(fomatter);
		return formatter.format(date);
	}

	public static String dateLongToString(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormatter);
		Date date = new Date();
		date.setTime(time);
		return formatter.format(date);
	}

	public static String dateLongToString(long time, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = new Date();
		date.setTime(time);
		return formatter.format(date);
	}
	/**
	 * 获取当前时间串
	 */
	public static String getCurrentTimeStamp(){
		Date currentTime = new Date();
		return dateToString(currentTime);
	}
	
	public static String getCurrentTimeStamp(String formatter){
		Date currentTime = new Date();
		return dateToString(currentTime, formatter);
	}
	
	/**
	 * 获取long类型的时间
	 */
	public static long getCurrentLongTime(){
		Date currentTime = new Date();
		return currentTime.getTime();
	}
	/**
	 * java.lang.String->java.util.Date
	 */
	public static Date stringToDate(String str) throws ParseException{
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormatter);
		return formatter.parse(str);
	}
	//===数字与中文的映射===
	public static final String[] numChz ={ "零","一", "二", "三", "四", "五", "六", "七", "八", "九"};
	public static final String[] unitChz ={"十","百","千","万"};
	public static final String dateFormatter = "yyyy-MM-dd HH:mm:ss";


	/**
	 * 将数字转化为中文字符显示(最大精度为万)
	 */
	public static String numToChzString(int num){
		StringBuilder sb = new StringBuilder();
		List<Integer> intarray = new ArrayList<>();
		int divided = num;
		// Digits are stored least significant first, e.g. 105 becomes [5, 0, 1]; the loop below
		// reads them from the highest place down.
		while(divided/10>0){
			intarray.add(divided%10);
			divided = divided/10;
		}//0到9
		intarray.add(divided);
		boolean isZeroLeft = false;
		for(int i=intarray.size()-1;i>=0;i--){
            int number = intarray.get(i);
			// Trace 105: "一" plus "百", the zero sets the flag and skips its unit, then "零五" gives
			// "一百零五"; for 15 the leading 1 is dropped, giving "十五". num must lie in 0..99999 since
			// unitChz has four units; 0 yields an empty string.
			if(number==1&&i==1&&intarray.size()==2){//在十位数的地方是1的情况下省略掉
			}else{
				if(number==0){
					// 跳过这一位的数字和单位，在下一个非零位前补零
					isZeroLeft=true;
					continue;
				}else{
					if(isZeroLeft)
						sb.append(numChz[0]);
					sb.append(numChz[number]);
				    isZeroLeft=false;
				}
			}
			if(i>=1)
				sb.append(unitChz[i-1]);
		}
		return sb.toString();
	}
	//格式化时间
	public static String CutTime(long cutTime) {
		// Splits milliseconds into parts: 3725042 gives 1 hour, 2 minutes, 5 seconds and a
		// remainder of 42 padded to "042", so "1小时2分5.042秒".
		long hour = cutTime / 3600000;
		long min = (cutTime - 3600000 * hour) / 60000;
		long second = ((cutTime - 60000 * min - 3600000 * hour)) / 1000;
		String minlsecond = String.format(Locale.US, "%03d", cutTime - 3600000 * hour - 60000 * min - 1000* second);
		if(hour >= 1){
			return hour+"小时"+min+"分"+second+"."+minlsecond+"秒";
		}
		if(min >= 1){
			return min+"分"+second+"."+minlsecond+"秒";
		}
		return second+"."+minlsecond+"秒";
	}
	//格式化文件大小
	public static String getFileSizeFormat(long size) {
		String sizeStr;
		// Both thresholds are strict, so exactly 1024 prints "1024 B"; values are truncated, not
		// rounded, to two decimals: 1536 gives "1.5 K".
		if (size > 1024 * 1024) {
			float length = (float) size * 1.0f / (1024 * 1024f);
			sizeStr = ((int) (length * 100) / 100f) + " M";
		}
		else if (size > 1024) {
			float length = (float) size * 1.0f / (1024f);
			sizeStr = ((int) (length * 100) / 100f) + " K";
		}
		else {
			sizeStr = size + " B";
		}
		return sizeStr;
	}

	public static long getCurrentTimelong(){
		return new Date().getTime();
	}
	
	/**
	 * UUID字串由不带-分隔符的32个字符的长度组成
	 * @return 返回uuid
	 */
	public static String getUUID(){
		String uuid = UUID.randomUUID().toString();
		return uuid.replaceAll("-", "");
	}
	
	
	//截掉最后一个小数点及其后面的字符
	public static String cutPoint(String num){
		if(num.indexOf(".")>-1){
			return num.substring(0,num.lastIndexOf("."));
		}
		return num;
	}
	
	public static boolean isError(String s) {
        return (s == null) || "".equals(s.trim()) || "[]".equals(s.trim()) || "error".equals(s.trim());
    }
	
	public static void measureTextView(TextView textView, String txt, float avail) {
		TextPaint paint = textView.getPaint();
		paint.setTextSize(textView.getTextSize());
		String temp = (String) TextUtils.ellipsize(txt, paint, avail, TextUtils.TruncateAt.END);
		textView.setText(temp);
	}
	
	public static String getDateFormat(String s) {
		String[] arr = s.split("-");
		// Only six dash-separated parts, as in yyyy-MM-dd-HH-mm-ss, are rebuilt as "yyyy-MM-dd
		// HH:mm:ss"; any other input comes back unchanged.
		if (arr.length == 6) {
			s = arr[0] + "-" + arr[1] + "-" + arr[2] + " " + arr[3] + ":" + arr[4] + ":" + arr[5];
		}
		return s;
	}
	
	/**
	 * 判断字符串是否是数字
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// The * also matches the empty string, so "" counts as numeric; signs and decimal points
		// do not.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	
	/**
	 * 将float保留7位小数点
	 * @param x
	 * @param x2
	 * @return
	 */
	public static float conversionPointSeven(float x,float x2){
		// The formatter rounds the quotient to 7 decimals and appends "%", which is then stripped:
		// 1/3 gives 0.3333333.
		String str = String.format(Locale.US, "%10.7f%%", (double) x / x2).trim();
		String str1 = str.substring(0, str.lastIndexOf("%"));
		float f = Float.parseFloat(str1.trim());
		return f;
	}

	/**
	 * 若网址不带http://或https://前缀，则在前面加上http://
	 * @param webSite
     * @return
     */
	public static String getRightUrl(String webSite) {
		// Uses contains, not startsWith, so a scheme anywhere in the text also suppresses the
		// prefix; null is returned as is.
		if(webSite!=null && !webSite.contains("http://") && !webSite.contains("https://")){
			webSite = "http://" + webSite;
		}
		return webSite;
	}
	
	/**
	 * 将数字转为字母
	 * 0-A,1-B,
	 * @param number
	 * @return
	 */
	public static String Number2Alphabet(int number){
		String alphabet = "A";
		// 0 gives 'A' and 25 gives 'Z'; larger values continue into the characters after 'Z'.
		int Unicode = number + 65;
		char ch = (char)Unicode;
		alphabet = String.valueOf(ch);
		return alphabet;
	}
	
	/**
	 * 将秒格式化为 00:00
	 * @param transTime
	 * @return
	 */
	public static String getSecond2Time(int transTime) {
		String transStr = "00:00";
		if (transTime > 59) {
			int min = transTime / 60;
			int second = transTime - min * 60;
			if (min < 10) {
				transStr = "0" + min + ":" + One2TwoIndex(second);
			}
			else {
				transStr = min + ":" + One2TwoIndex(second);
			}
		}
		else {
			// Zero seconds shows as "00:01"; 75 gives "01:15", and 100 or more minutes print with
			// three digits.
			transStr = "00:" + One2TwoIndex(transTime == 0 ? transTime + 1 : transTime);
		}
		return transStr;
	}

	/**
	 * 将一位数不够的数格式化为两位数
	 * @param one
	 * @return
	 */
	private static String One2TwoIndex(int one) {
		if (one < 10) {
			return "0" + one;
		} else {
			return String.valueOf(one);
		}
	}


	public static long getLongValueFromStr(Object longStr){
		// Goes through the string form, so "12.9" gives 12 with the fraction dropped; null or
		// non-numeric text throws NumberFormatException.
		BigDecimal bd = new BigDecimal(String.valueOf(longStr));
		return bd.longValue();
	}
}
