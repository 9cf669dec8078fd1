package com.allelia.sndsxx.xmpp.provider;

public class ChatProvider {

	public static final class ChatsConstants {
		public static final int MESSAGE_TYPE_IMAGE = 1;
		public static final int MESSAGE_TYPE_VOICE = 4;
		public static final int MESSAGE_TYPE_VIDEO = 5;
		public static final int MESSAGE_TYPE_FILE = 6;

		/**
		 * The chat message type for a file of this MIME type; unknown or null is a plain file.
		 */
		public static int getFileMessageType(String mime) {
			// Prefix match on the top-level type, so "image/png" is an image. The match is
			// case-sensitive, so "IMAGE/PNG" is a plain file.
			if (mime == null) {
				return MESSAGE_TYPE_FILE;
			} else if (mime.startsWith("image/")) {
				return MESSAGE_TYPE_IMAGE;
			} else if (mime.startsWith("audio/")) {
				return MESSAGE_TYPE_VOICE;
			} else if (mime.startsWith("video/")) {
				return MESSAGE_TYPE_VIDEO;
			}
			return MESSAGE_TYPE_FILE;
		}
	}
}
