/*
 * The events a client engine raises while it runs a request. A receiver overrides those it wants; the
 * others are ignored. The engine raises onStatus with the status code and line, onHeader for each
 * response header with its line's length and text, onProgress with the body bytes read so far,
 * onChunk for each block read (the running total, the Adler-32 checksum of all read so far, the
 * block's size and bytes) and onError with the status code (-1 when no answer came) and text.
 */
package RalleNo;

public interface ClientEvents {
  default void onStatus(int line, String status) {}

  default void onEntry(String key, int length, String text) {}

  default void onHeader(int size, String text) {}

  default void onProgress(int length) {}

  default void onError(int code, String text) {}

  default void onMessage(String param, String text) {}

  default void onDetail(int log, String pfx, String msg) {}

  default void onFlags(String param, boolean[] flags) {}

  default void onRecord(String name, String value, String query, String labels, String etags, boolean flag) {}

  default void onBlock(byte[] block, String name, String value, String query, boolean[] flags) {}

  default void onNotice(String text) {}

  default void onCount(int length) {}

  default void onPair(String key, int size, String value) {}

  default void onChunk(int total, long checksum, int size, byte[] chunk) {}
}
