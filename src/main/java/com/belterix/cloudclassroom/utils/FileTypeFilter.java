package com.belterix.cloudclassroom.utils;

/**
 * Sorts resource types (file extensions) into the app's type codes:
 * -1 other, 0 pdf, 1 image, 2 video, 3 word, 4 ppt, 5 audio, 6 text, 7 html, 8 excel, 9 flash,
 * 10 link, 11 YOYA play address, 12 archive.
 */
public class FileTypeFilter {

	public enum FileType {
		PDF("pdf", 0), JPG("jpg", 1), JPEG("jpeg", 1), PNG("png", 1), GIF("gif", 1), BMP("bmp", 1),
		MP4("mp4", 2), MOV("mov", 2), WMV("wmv", 2), AVI("avi", 2), FLV("flv", 2), RMVB("rmvb", 2),
		F4V("f4v", 2), _3GP("3gp", 2), DOC("doc", 3), DOCX("docx", 3), PPT("ppt", 4), PPTX("pptx", 4),
		MP3("mp3", 5), WMA("wma", 5), WAV("wav", 5), AMR("amr", 5), TXT("txt", 6), HTML("html", 7),
		HTM("htm", 7), XLS("xls", 8), XLSX("xlsx", 8), SWF("swf", 9), LINK("link", 10), YOYA("yoya", 11),
		ZIP("zip", 12), RAR("rar", 12);

		private final String type;
		private final int code;

		FileType(String type, int code) {
			this.type = type;
			this.code = code;
		}

		public String getType() {
			return type;
		}

		/** Whether the given type (case and surrounding blanks ignored) is this one. */
		public boolean check(String type) {
			return type != null && this.type.equalsIgnoreCase(type.trim());
		}
	}

	public static int typeFilter(String type) {
		for (FileType fileType : FileType.values()) {
			if (fileType.check(type)) {
				return fileType.code;
			}
		}
		return -1;
	}
}
