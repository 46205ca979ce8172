/*
 * Static helpers for the download's HTTP handling: reading header values, checking URL schemes,
 * formatting host and port, parsing a Content-Range header and sorting response codes. None of
 * them keep state.
 */
package com.uc.browser.download.util;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public final class HttpUtils {
  /**
   * Group 1 captures an optional opening quote, and the backreference requires the same closing
   * quote.
   */
  private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);

  /**
   * A missing header makes parseLong see null and throw, so absent and non-numeric values both
   * return defaultValue.
   */
  public static long getHeaderLong(HttpURLConnection connection, String key, long defaultValue) {
    String value = connection.getHeaderField(key);
    try {
      return Long.parseLong(value);
    } catch (Exception e) {
      e.printStackTrace();
      return defaultValue;
    }
  }

  /**
   * Matches keys regardless of case and returns the first match in HashMap iteration order. It
   * returns null for an empty key, a null or empty map, or no match.
   */
  public static String getHeaderValueIgnoreCase(String key, HashMap<String, String> headers) {
    if (!TextUtils.isEmpty(key) && headers != null && headers.size() != 0) {
      Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();

      Map.Entry<String, String> entry;
      do {
        if (!iterator.hasNext()) {
          return null;
        }

        entry = iterator.next();
      } while (!key.equalsIgnoreCase(entry.getKey()));

      return entry.getValue();
    } else {
      return null;
    }
  }

  public static String getHostPort(URL url, boolean alwaysIncludePort) {
    String host = url.getHost().contains(":") ? "[" + url.getHost() + "]" : url.getHost();
    int port = url.getPort();
    return alwaysIncludePort || port != -1 && port != getDefaultPort(url.getProtocol()) ? host + ":" + url.getPort() : host;
  }

  /**
   * The length test keeps substring within bounds, and the prefix is compared regardless of case.
   */
  public static boolean isHttpUrl(String urlString) {
    return urlString != null && urlString.length() > 6 && urlString.substring(0, 7).equalsIgnoreCase("http://");
  }

  public static boolean isFtpUrl(String urlString) {
    return urlString != null && urlString.length() > 5 && urlString.substring(0, 6).equalsIgnoreCase("ftp://");
  }

  public static boolean isHttpsUrl(String urlString) {
    return urlString != null && urlString.length() > 7 && urlString.substring(0, 8).equalsIgnoreCase("https://");
  }

  public static boolean isSupportedUrl(String urlString) {
    return urlString != null && urlString.length() != 0 && (isHttpUrl(urlString) || isHttpsUrl(urlString) || isFtpUrl(urlString));
  }

  /**
   * Example: "bytes 0-499/1234" gives unit "bytes", start 0, end 499 and total 1234. A "*" total
   * gives -1, and a "*" range sets start and end to -1. Extra spaces or slashes return null, while
   * a number that fails to parse leaves its field at 0.
   */
  public static ContentRange parseContentRange(String contentRangeHeader) {
    if (TextUtils.isEmpty(contentRangeHeader)) {
      return null;
    }

    String[] parts = contentRangeHeader.split(" ");
    if (parts.length != 2) {
      return null;
    } else {
      ContentRange contentRange = new ContentRange();
      contentRange.unit = parts[0];
      contentRangeHeader = parts[1];
      parts = contentRangeHeader.split("/");
      if (parts.length != 2) {
        return null;
      }

      if ("*".equals(parts[1])) {
        contentRange.totalLength = -1L;
      } else {
        try {
          contentRange.totalLength = Long.parseLong(parts[1]);
        } catch (NumberFormatException e) {
        }
      }

      if ("*".equals(parts[0])) {
        contentRange.rangeStart = contentRange.rangeEnd = -1L;
      } else {
        // A range without exactly one '-' split into two parts leaves start and end at 0.
        parts = parts[0].split("-");
        if (parts.length == 2) {
          try {
            contentRange.rangeStart = Long.parseLong(parts[0]);
          } catch (NumberFormatException e) {
          }

          try {
            contentRange.rangeEnd = Long.parseLong(parts[1]);
          } catch (NumberFormatException e) {
          }
        }
      }

      return contentRange;
    }
  }

  /**
   * Only http and https have defaults; any other protocol, ftp included, gives -1, so getHostPort
   * always shows an explicit ftp port.
   */
  public static int getDefaultPort(String protocol) {
    if (protocol.equals("http")) {
      return 80;
    } else {
      return protocol.equals("https") ? 443 : -1;
    }
  }

  /**
   * Only spaces are encoded; other characters pass through unchanged.
   */
  public static String encodeSpaces(String url) {
    if (TextUtils.isEmpty(url)) {
      return url;
    }
    return url.contains(" ") ? url.replaceAll(" ", "%20") : url;
  }

  /**
   * Accepts 200 and 206, the reply to a range request.
   */
  public static boolean isSuccessCode(int responseCode) {
    return responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL;
  }

  /**
   * Every code from 400 through 499 counts, plus 608 and 610.
   */
  public static boolean isClientErrorCode(int code) {
    return code >= HttpURLConnection.HTTP_BAD_REQUEST && code < HttpURLConnection.HTTP_INTERNAL_ERROR || code == 610 || code == 608;
  }

  /**
   * Parsed Content-Range fields; toString rebuilds the header form, e.g. "bytes 0-499/1234".
   */
  public static class ContentRange {
    public String unit;
    public long rangeStart;
    public long rangeEnd;
    public long totalLength;

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.unit);
      builder.append(" ");
      builder.append(this.rangeStart);
      builder.append("-");
      builder.append(this.rangeEnd);
      builder.append("/");
      builder.append(this.totalLength);
      return builder.toString();
    }
  }
}
