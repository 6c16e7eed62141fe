package com.gq.jsph.mobile.doctor.utils;

/**
 * <b>className：</b>PinyinHelper<br/>
 * <b>description：</b>拼音帮助类<br/>
 */
public final class PinyinHelper {

	private net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = null;
	private String[] pinyin;
	private static PinyinHelper instance;

	private PinyinHelper() {
		format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		// The format is set once here and shared by every call through the singleton.
		format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		pinyin = null;
	}

	/**
	 * instance
	 * 
	 * @return the instance of PinyinHelper
	 */
	public static PinyinHelper getInstance() {
		if (instance == null)
			instance = new PinyinHelper();
		return instance;
	}

	/**
	 * Get the first pinyin of a chinese character.
	 * 
	 * @param c the character 
	 * @return the first pinyin, or null if none
	 */
	public String getPinyin(char c) {
		try {
			pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}

		// Only the first reading is returned; null when the lookup produced no array.
		return null == pinyin ? null : pinyin[0];
	}
}
