/*
 * Fetches web pages and rewrites their HTML for sending as email. relinkPageAsEmailMessage strips
 * some form tags, makes each quoted href absolute, optionally routes it through encodeURL, inserts
 * unsubscribe markup and adds a base tag. relinkContent then downloads each img src through the
 * shared CONTENT_CACHE and swaps small images for cid: references, putting their bytes into the
 * caller's map. Both rewriters split the page on a regex and walk adjacent fragments, reading the
 * start of each later fragment as the attribute value or the rest of the tag.
 */
package com.syrera.util.http;

import com.syrera.util.cache.Cache;
import com.syrera.util.io.CopyStream;
import com.syrera.util.strings.Compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility code for loading HTML documents and converting them to emails
 **/
public class HttpUtils
{

  /**
   * Reads the whole response into memory and decodes it with the platform default charset.
   */
  public static String loadPage(String u) throws MalformedURLException, IOException {
    InputStream in=null;
    String webPage=null;
    try {
      URL url = new URL(u);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in = url.openStream();
      CopyStream.copy(in, out);
      in.close();
      in = null;
      out.close();
      webPage = out.toString();
    } finally {
      if (in != null) {
        try {in.close();} catch (IOException ex) {}
      }
    }
    return webPage;
  }
  
  /**
   * Returns the raw reply, including status line and headers, from a hand-built GET sent over a
   * plain socket.
   */
  public static String loadPageRaw(String u) throws MalformedURLException, IOException {
    InputStream in=null;
    Socket s=null;
    String webPage=null;
    try {
      URL url = new URL(u);
      // A port of -1 means the URL gave none, so the scheme's default port is used.
      s = new Socket(url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
      OutputStream request = s.getOutputStream();
      // getFile includes the query string; "Connection: close" makes the server end the stream so
      // the copy reaches end of input.
      request.write(("GET "+url.getFile()+" HTTP/1.1\n"+
                     "HOST: "+url.getHost()+"\n"+
                     "Connection: close\n\n\n").getBytes());
      request.flush();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in = s.getInputStream();
      CopyStream.copy(in, out);
      in.close();
      request.close();
      in = null;
      out.close();
      webPage = out.toString();
    } finally {
      if (in != null) {
        try {in.close();} catch (IOException ex) {}
      }
      if (s != null) {
        try {s.close();} catch (IOException ex) {}
      }
    }
    return webPage;
  }
  
  public static String addBaseRef(String url, String page) {
    url = url.replaceFirst("https://", "http://");
    String toLowerCase = page.toLowerCase();
    if (toLowerCase.indexOf("<base")==-1) {
      int index = toLowerCase.indexOf("<head>");
      if (index>-1) {
        StringBuilder tmp = new StringBuilder(page.length()+512);
        // The offset 6 is the length of "<head>".
        tmp.append(page.substring(0, index+6));
        tmp.append("\n<base href =\"");
        tmp.append(url);
        tmp.append("\"/>\n");
        tmp.append(page.substring(index+6));
        page = tmp.toString();
      }
    }
    return page;
  }
  
  public static String relinkPageAsEmailMessage(String url, String page, String unsubscribe, String followLink) {
    page = stripFormElements(page);
    String base = url+"/";
    base = base.substring(0, base.indexOf("/", 8));
    // Example: 'a <a href="/x">b' splits into ['a <a', '"/x">b'], so each fragment after the first
    // begins with an attribute value.
    String[] data = page.split("\\s[hH][rR][eE][fF]\\s*=\\s*");
    StringBuilder relinkedPage = new StringBuilder(page.length()+512);
    int end = data.length-1;
    // The loop appends fragment j, then the rewritten value taken from the front of fragment j+1,
    // and stores the remainder back so the next pass appends only the text after the value.
    for (int j=0; j<end; j++) {            // don't process the last entry
      relinkedPage.append(data[j]);
      String href="";
      String quote="";
      String nextBlock = data[j+1];
      if (nextBlock.startsWith("\"")) quote="\"";
      else if (nextBlock.startsWith("'")) quote="\'";
      // For unquoted or unterminated values, href stays empty and the value remains in the next
      // fragment, so it is emitted unchanged after " href=".
      if (quote.length() == 1) {
        int index = nextBlock.indexOf(quote, 1);
        if (index > -1) {
          href = nextBlock.substring(1, index);
          nextBlock = nextBlock.substring(index+1);
          data[j+1] = nextBlock;
          String uri = href;
System.err.println("uri = ["+uri+"]");
          String toLowerCase = uri.toLowerCase();
          if (toLowerCase.startsWith("javascript:") || toLowerCase.startsWith("mailto:")) {
            // don't change this!
          } else {
            uri = getAbsoluteURL(url, uri);
            href = encodeURL(followLink, url, uri);
System.err.println(":"+href+":");
          }
        }
      }
      // Spacing and letter case around the attribute name are normalised to " href=".
      relinkedPage.append(" href="+quote+href+quote);
    }
    relinkedPage.append(data[end]);      // append the last entry
    page = relinkedPage.toString();
    // Unsubscribe markup goes before the marker comment if present, otherwise before the first
    // "</body" in any case; if neither is found or unsubscribe is null, the page is left alone.
    int index = page.indexOf("<!--unsubscribe links-->");
    if (index == -1) {
      String toLowerCase = page.toLowerCase();
      index = toLowerCase.indexOf("</body");
    }
    System.err.println("index="+index);
    if (index > -1 && unsubscribe != null) {
      StringBuilder tmp = new StringBuilder(page.length()+unsubscribe.length()+200);
      tmp.append(page.substring(0, index));
      tmp.append(unsubscribe);
      tmp.append(page.substring(index));
      page = tmp.toString();
    }
    page = addBaseRef(url.split("\\?")[0], page);
    return page;
  }
  
  private static String getAbsoluteURL(String url, String uri) {
    String base = url+"/";

    base = base.substring(0, base.indexOf("/", 8));

    int index1 = uri.indexOf(":");
    // A colon within the first 13 characters is taken as a scheme, so such a uri is returned
    // unchanged.
    if (index1<0 || index1>12) {
      if (uri.startsWith("/")) {
        uri = base+uri;
      } else {
        String u = url;
        // each leading "../" moves one directory up in the page URL
        for (index1 = u.lastIndexOf("/"); uri.startsWith("../") && index1>0; index1 = u.lastIndexOf("/", index1-1)) {
          uri=uri.substring(3);
        }
        if (uri.startsWith("/")) {
          uri = base+uri;
        } else {
          // index1 is at the slash that ends the directory reached after the "../" steps, so start
          // is that directory without its trailing slash.
          String start = url.substring(0,index1);
          if (!start.endsWith("/") && !uri.startsWith("/")) { start += "/"; }
          uri = start+uri;
        }
      }
    }
    return uri;
  }
  
  /**
   * Handles img tags and their src attribute only.
   */
  public static String relinkContent(String url, String page, Map<String, byte[]> images, int maxImageSize) {
    // find images
    page = relinkContent(url,page,images, maxImageSize,
                         "image", "<\\s*[iI][mM][gG]\\s+", "<img ", 
                         "\\s+[sS][rR][cC]\\s*=\\s*", " src=");
    return page;
  }
  
  /**
   * This adds content as invisible components and links to them from the page.
   * 
   * @param url - the URL for the page
   * @param page - the page
   * @param images - in/out, the resulting data to be fetched
   * @param maxImageSize - the maximum size of the item to be fetched
   * @param prefix - a prefix for our internal names
   * @param pattern - regex matching the start of a tag
   * @param replace - normalized start of the tag
   * @param refPattern - regex matching the reference attribute
   * @param refReplace - normalized reference attribute
   * @return the relinked page
   */
  private static String relinkContent(String url, String page, Map<String, byte[]> images, int maxImageSize,
                                        String prefix,
                                        String pattern, String replace, 
                                        String refPattern, String refReplace) {
    String[] parts = page.split(pattern);
    // New names continue counting from the map's current size.
    int imageNumber = images.size();
    // byte[] keys compare by identity, so a reused name is found only when loadDataViaCache
    // returns the very same array, as it does for a cached URL.
    Map<byte[], String> bytes_to_name_map = new HashMap<byte[], String>();
    for (String name : images.keySet()) {
      bytes_to_name_map.put(images.get(name), name);
    }
    int index, end = parts.length-1;
    StringBuilder resultingPage = new StringBuilder(page.length());
    for (int i=0; i<end; i++) {
      resultingPage.append(parts[i]);
      index = parts[i+1].indexOf(">");
      if (index > -1) {
        String uri;
        String imageTag = replace;
        if (index == parts[i+1].length()) {
          imageTag += parts[i+1];
          parts[i+1] = "";
        } else {
          // The tag text through ">" is taken; the rest stays in the fragment for the next pass.
          imageTag += parts[i+1].substring(0, index+1);
          parts[i+1] = parts[i+1].substring(index+1);
        }
        // Example: "  Src =  " becomes " src=".
        imageTag = imageTag.replaceAll(refPattern, refReplace);
        // an unquoted value is quoted, running up to the next blank or the end of the tag
        imageTag = imageTag.replaceFirst(refReplace+"([^\"'\\s>][^\\s>]*)", refReplace+"\"$1\"");
        index = imageTag.indexOf(refReplace);
        if (index > -1) {
          int index2 = imageTag.indexOf("\"", index);
          int index3 = imageTag.indexOf("'", index);
          String quote;
          // Whichever quote character occurs first after src= delimits the value; for `
          // src="a'b"`, the double quote wins.
          if (index3 == -1 || (index2 != -1 && index3 >= index2)) { quote="\""; index=index2; }
          else { quote="'"; index=index3; }
          if (index > -1) {
            index2 = imageTag.indexOf(quote, index+1);
          }
          uri = imageTag.substring(index+1, index2);
          uri = getAbsoluteURL(url, uri);
          byte[] image;
          String name;
          try {
            // Non-web schemes such as data: fall to the catch block and keep the absolute uri in
            // the tag.
            if (!isWebURL(uri)) {
              throw new IOException("Unsupported content scheme");
            }
            try {
              image = loadDataViaCache(uri);
            } catch (Exception ex) {
              // A failed https fetch is retried once over http.
              if (uri.startsWith("https:")) {
                uri = uri.replaceAll("https:","http:");
              }
              image = loadDataViaCache(uri);
            }
            // Over-size content is left linked by its absolute URL rather than embedded.
            if (image.length > maxImageSize) {
              imageTag = imageTag.substring(0,index+1)+ uri +imageTag.substring(index2);
            } else {
              name = bytes_to_name_map.get(image);
              if (name==null) {
                int endIndex = uri.indexOf("?");
                if (endIndex==-1) endIndex = uri.length();
                String ext = "";
                int startIndex = uri.lastIndexOf(".", endIndex);
                if ((endIndex-startIndex) < 6) ext = uri.substring(startIndex+1, endIndex)+"_";
                name = prefix+hash(image)+"_"+ext+(++imageNumber);
                bytes_to_name_map.put(image, name);
                images.put(name, image);
              }
              // cid: points at the MIME part whose name is this map key.
              imageTag = imageTag.substring(0,index+1)+ "cid:"+name +imageTag.substring(index2);
            }
          } catch (IOException ioe) {
System.err.println("EMAIL:Failed to load:"+uri+"\t"+ioe.getMessage());
ioe.printStackTrace();
            // A failed load leaves the tag pointing at the absolute URL.
            imageTag = imageTag.substring(0,index+1)+ uri +imageTag.substring(index2);
          }
        }
        resultingPage.append(imageTag);
      }
    }
    resultingPage.append(parts[end]);
    return resultingPage.toString();
  }
  
  private static boolean isWebURL(String uri) {
    String lower = uri.toLowerCase();
    return lower.startsWith("http://") || lower.startsWith("https://");
  }
  
  /**
   * Polynomial hash over signed bytes, written in base 36 and possibly negative; bytes {1,2} give
   * 31*1+2=33, which is "x".
   */
  private static String hash(byte[] image) {
    int h = 0;
    for (byte val : image) {
      h = 31 * h + val;
    }
    return Integer.toString(h, 36);
  }
  
  private static Cache CONTENT_CACHE;

  static {
    CONTENT_CACHE = Cache.getCache("HTTP_UTILS_CONTENT_CACHE");
  }
    
  /**
   * Requests the cache again if the static initialiser left the field null.
   */
  private static Cache getImageCache() {
    if (CONTENT_CACHE==null) CONTENT_CACHE= Cache.getCache("HTTP_UTILS_CONTENT_CACHE");
    return CONTENT_CACHE;
  }
  
  /**
   * A miss fetches and stores the bytes under the URL string; a failed fetch throws and stores
   * nothing.
   */
  public static byte[] loadDataViaCache(String url) throws MalformedURLException, IOException {
    byte[] ans = (byte[])getImageCache().get(url);
    if (ans==null) {
      ans = _loadData(url);
      getImageCache().put(url, ans);
    }
    return ans;
  }
  
  private static byte[] _loadData(String url) throws MalformedURLException, IOException {
    URL u = new URL(url);
    ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
    InputStream in = u.openStream();
    CopyStream.copy(in, out);
    in.close();
    byte[] image = out.toByteArray();
    System.err.println("LOAD_DATA\t"+url+"\t"+image.length);
    return image;
  }
  
  /**
   * Replaces each opening or closing tag matching one of the three name patterns with a space,
   * collapses runs of spaces, tabs or vertical tabs into one space, and trims leading whitespace.
   */
  private static String stripFormElements(String page) {
    return page.replaceAll("</?\\s*[iI][nN][pP][uU][tT][^>]*>", " ")
               .replaceAll("</?\\s*[tT][eE][xX][tT][eE][aA][tT][^>]*>", " ")
               .replaceAll("</?\\s*[cC][hH][eE][cC][kK][bB][oO][xX][^>]*>", " ")
               .replaceAll("[ \\t\\x0B][ \\t\\x0B]+", " ")
               .replaceAll("^\\s\\s*", "");
  }
  
  public static String encodeURL(String trackerPrefix, String baseURL, String redirectTo) {
    // A null or empty prefix returns the target unchanged, so links stay direct.
    if (trackerPrefix==null || trackerPrefix.length()==0) return redirectTo;
    String ans = Compress.compress(trackerPrefix, redirectTo);
    // Each FROM character in the compressed text is swapped for the TO character at the same
    // index.
    for (int i=0; i<FROM.length; i++) {
      ans = ans.replace(FROM[i],TO[i]);
    }
    return trackerPrefix+ans;
  }

  /**
   * Reverses the character swap, then decompresses; any exception gives "/".
   */
  public static String decodeURL(String trackerUrl, String baseURL, String data) {
    try {
      for (int i=0; i<FROM.length; i++) {
        data=data.replace(TO[i],FROM[i]);
      }
      return Compress.decompress(trackerUrl, data);
    } catch (Exception ex) {
      return "/";
    }
  }

  /**
   * FROM and TO must keep equal length and matching order, since encoding and decoding pair them
   * by index.
   */
  private static final char[] FROM = "#\n+/=".toCharArray();
  private static final char[] TO   = "-_~.*".toCharArray();
  
  // test reading/parsing urls
  public static void main(String[] args) {
    try {
      URL url = new URL("http://example.com/test?a=b");
      System.err.println("GET "+url.getPath()+"?"+url.getQuery()+" HTTP/1.1\n"+
                     "HOST: "+url.getHost()+"\n\n\n");
      String page = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"/images/nav_logo5.png\" /></head><body>1)<img width=150 height=106  Src =  \"/images/nav_logo6.png\" alt=\"\">404)<img width=150 height=106  Src =  \"/images/nav_notfoud99.png\" alt=\"\">2)<img width=150 height=106  Src =  \"/images/nav_logo6.png\" alt=\"\"></body></html>";
      // A null followLink means hrefs are only made absolute, and "x" is inserted before "</body".
      page = relinkPageAsEmailMessage("http://www.google.com/search?client=safari", page, "x", null);
      System.out.println(page);
      Map<String,byte[]> images = new HashMap<String, byte[]>();
      // Fetches the sample's images into a fresh map, embedding only those of at most 8192 bytes.
      System.err.println(relinkContent("http://www.google.com/search?client=safari", page, images, 8192));
    } catch (Throwable t){
      t.printStackTrace();
    }
  }
}
