/*
 * Builds a GIF content item from request parameters, keeping every ContentItem field in a
 * NuggetData of type GIF and adding subreddit title, subreddit id and byte size of its own. The
 * params constructor rewrites a marked imgur GIF link to its JPG form, derives a data id from the
 * url, picks a default image and asks MediaUrlUtil for the content length. Only then does it
 * decide whether the item keeps that data id. The four-argument constructor first folds the
 * image's title and links into a copy of the subreddit's parameters, then takes the same path.
 */
package com.fenralor.nugget.model;

import com.fenralor.nugget.net.MediaUrlUtil;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public class GifItem implements ContentItem, Serializable {

  /**
   * Exclusive upper bound in bytes: gifIsSizeOk rejects this value and anything above it.
   */
  static final Integer GIF_MAX_BYTES = 10000000;

  /**
   * Empty title and GIF type; subreddit fields and bytes stay null.
   */
  public GifItem( ) {
    item = new NuggetData("", DataType2.GIF);
  }

  public GifItem(String title, String imageWebUrl, String gifUrl, RequestParams subReddit) {
    this(buildParams(title, imageWebUrl, gifUrl, subReddit));
  }


  public GifItem(RequestParams params) {
    item = new NuggetData(params, DataType2.GIF);
    // Reads the url NuggetData took from params and replaces it with the fixed form, so every
    // later step works on the possibly rewritten url.
    String originalGifUrl = this.getUrl();
    String gif_pic = params.getStr("gif_pic");
    this.setUrl(fixGifUrl(originalGifUrl, gif_pic));

    String gifUrl = getUrl();
    // The media id is preferred; when its cleaned key is empty, the key falls back to one derived
    // from the whole url.
    String dataId = StringUtils.getCleanFbaseKey(MediaUrlUtil.buildMediaId (gifUrl));
    if (StringUtils.isEmpty(dataId)) {
      dataId = StringUtils.getFbaseKeyFromUrl(gifUrl);
    }

    String thumbUrl = params.getStr("thumb_url");
    // A thumb_url parameter wins; otherwise the default image is derived from the GIF url. On the
    // four-argument path a non-empty gifUrl is placed in thumb_url, so it lands here.
    if (StringUtils.isNotEmpty(thumbUrl)) {
      this.setDefaultImage(thumbUrl);
    } else {
      String defaultImage = MediaUrlUtil.normalizeImageUrl(gifUrl);
      this.setDefaultImage(defaultImage);
    }

    // The raw length goes to gifIsSizeOk below while setBytes stores a clamped copy, so a null
    // length is stored as 0 and still fails the size check.
    Integer gifBytes = MediaUrlUtil.fetchContentLength(gifUrl, FirebaseUrls.getRedditUserAgent() );
    this.setBytes(gifBytes);
    this.setSubRedditTitle(params.getStr("subgroup"));

    String subreddit = params.getStr("subreddit_url");
    this.setSubRedditId(MediaUrlUtil.extractRedditSubreddit(subreddit));

    // only a supported url of an acceptable size gets a data id
    if (!isValidUrl(gifUrl.toLowerCase(Locale.ROOT))) {
      // Reached when the lowercased url lacks an accepted extension; lowercasing lets a name
      // ending in ".GIF" pass.
      this.setDataId(null);
    }
    else if (!gifIsSizeOk( gifBytes ) ) {
      this.setDataId(null);
    }
    else {
      // The id computed earlier is applied only here, after both the extension and the size checks
      // pass.
      this.setDataId(dataId);
    }

  }

  /**
   * The subreddit's own link and title are read from the source map, which the loop never changes,
   * and move to subreddit_url and subgroup; link, title and thumb_url then take the image's
   * values. These five puts are not filtered, so an empty argument overwrites a copied value.
   */
  private static RequestParams buildParams(String title, String imageWebUrl, String gifUrl, RequestParams subReddit) {
    RequestParams params = new RequestParams();
    // first, copy all the non-empty params.
    for (String key : subReddit.keySet()) {
      String value = subReddit.getStr(key);
      if (StringUtils.isNotEmpty(value)) {
        params.put(key, value);
      }
    }

    String subRedditUrl = subReddit.getStr("link");
    String subgroupName = subReddit.getStr("title");

    // modify any data that we want to overwrite.
    params.put("link", imageWebUrl);
    params.put("title", title);
    params.put("subgroup", subgroupName);
    params.put("subreddit_url", subRedditUrl);
    params.put("thumb_url", gifUrl);
    return params;
  }









  // an imgur gif marked as "pic" is swapped for its jpg version
  public static String fixGifUrl(String gifUrl, String gif_pic) {
    // Example: a url on i.imgur.com ending in "a.gif" with gif_pic "PIC" ends in "a.jpg"; every
    // ".gif" occurrence is replaced. Any other host or marker returns the url unchanged.
    if (StringUtils.isNotEmpty(gif_pic) && gif_pic.equalsIgnoreCase("pic")
        && StringUtils.isNotEmpty(gifUrl) && gifUrl.contains(".gif")
            && gifUrl.contains("i.imgur.com")) {
      return gifUrl.replace(".gif", ".jpg");
    } else {
      return gifUrl;
    }
  }

  /**
   * Accepts 2 through 9,999,999; null, 0, 1 and anything from GIF_MAX_BYTES up are rejected.
   */
  public static boolean gifIsSizeOk(Integer gifBytes) {
    return gifBytes != null && gifBytes > 1 && gifBytes < GIF_MAX_BYTES;
  }

  public static boolean isJpgPngBmp(String lowercaseUrl) {
    // matches() must cover the whole string, so the extension must come last: "a.png" passes,
    // "a.png?x=1" does not. Only lowercase extensions are listed, so callers pass lowercase.
    return lowercaseUrl.matches(".*(\\.(jpeg)|\\.(jpg)|\\.(png)|\\.(bmp))$");
  }


  /**
   * Differs from isJpgPngBmp only by also accepting ".gif"; the params constructor uses this one
   * before setting the data id.
   */
  public static Boolean isValidUrl(String lowercaseUrl) {
    // accepts urls ending in jpeg, jpg, png, bmp or gif
    return lowercaseUrl.matches(".*(\\.(jpeg)|\\.(jpg)|\\.(png)|\\.(bmp)|\\.(gif))$");
  }




  private String subRedditTitle;

  public String getSubRedditTitle() {
    return subRedditTitle;
  }

  public void setSubRedditTitle(String subRedditTitle) {
    if (StringUtils.isNotEmpty(subRedditTitle)) {
      this.subRedditTitle = subRedditTitle;
    }
  }

  private String subRedditId;

  public String getSubRedditId() {
    return subRedditId;
  }

  public void setSubRedditId(String subRedditId) {
    if (StringUtils.isNotEmpty(subRedditId)) {
      this.subRedditId = subRedditId;
    }
  }

  private Integer bytes;

  public Integer getBytes() {
    return bytes;
  }

  public void setBytes(Integer bytes) {
    // Null, zero and negative lengths are stored as 0; positive values are stored as given, capped
    // at Integer.MAX_VALUE.
    if (bytes == null || bytes < 1) { this.bytes = 0; }
    else if (bytes < Integer.MAX_VALUE) {
      this.bytes = bytes;
    } else {
      this.bytes = Integer.MAX_VALUE;
    }


  }

  /**
   * Backing record for every ContentItem override below; each accessor reads or writes it
   * directly.
   */
  private NuggetData item;

  @Override
  public String getTitle() {
    return this.item.getTitle();
  }
  @Override
  public void setTitle(String title) {
    this.item.setTitle(title);
  }
  @Override
  public String getDataType() {
    return this.item.getDataType();
  }
  @Override
  public void setDataType(String dataType) {
    this.item.setDataType(dataType);
  }
  @Override
  public Long getModifiedTime() {
    return this.item.getModifiedTime();
  }

  @Override
  public void setModifiedTime(Long modifiedTime) {
    this.item.setModifiedTime(modifiedTime);
  }

  @Override
  public String getDataId() {
    return this.item.getDataId();
  }

  @Override
  public void setDataId(String dataId) {
    this.item.setDataId(dataId);
  }

  @Override
  public String getDescription() {
    return this.item.getDescription();
  }

  @Override
  public void setDescription(String description) {
    this.item.setDescription(description);
  }

  @Override
  public String getUrl() {
    return this.item.getUrl();
  }

  @Override
  public void setUrl(String url) {
    this.item.setUrl(url);
  }

  @Override
  public String getFeaturedImage() {
    return this.item.getFeaturedImage();
  }

  @Override
  public void setFeaturedImage(String featuredImage) {
    this.item.setFeaturedImage(featuredImage);
  }

  @Override
  public String getDefaultImage() {
    return this.item.getDefaultImage();
  }

  @Override
  public void setDefaultImage(String defaultImage) {
    this.item.setDefaultImage(defaultImage);
  }

  @Override
  public String getLang() {
    return this.item.getLang();
  }

  @Override
  public void setLang(String lang) {
    this.item.setLang(lang);
  }

  @Override
  public Integer getAgeLimitMin() {
    return this.item.getAgeLimitMin();
  }

  @Override
  public void setAgeLimitMin(Integer ageLimitMin) {
    this.item.setAgeLimitMin(ageLimitMin);
  }

  @Override
  public Integer getAgeLimitMax() {
    return this.item.getAgeLimitMax();
  }

  @Override
  public void setAgeLimitMax(Integer ageLimitMax) {
    this.item.setAgeLimitMax(ageLimitMax);
  }

  @Override
  public Integer getAgeBestMin() {
    return this.item.getAgeBestMin();
  }

  @Override
  public void setAgeBestMin(Integer ageBestMin) {
    this.item.setAgeBestMin(ageBestMin);
  }

  @Override
  public Integer getAgeBestMax() {
    return this.item.getAgeBestMax();
  }

  @Override
  public void setAgeBestMax(Integer ageBestMax) {
    this.item.setAgeBestMax(ageBestMax);
  }

  @Override
  public HashMap<String, Integer> getGenderBiasPercent() {
    return this.item.getGenderBiasPercent();
  }

  @Override
  public void setGenderBiasPercent(HashMap<String, Integer> genderBiasPercent) {
    this.item.setGenderBiasPercent(genderBiasPercent);
  }

  @Override
  public HashMap<String, Boolean> getTagIndex() {
    return this.item.getTagIndex();
  }

  @Override
  public void setTagIndex(HashMap<String, Boolean> tagIndex) {
    this.item.setTagIndex(tagIndex);
  }

  @Override
  public HashMap<String, Boolean> getCategories() {
    return this.item.getCategories();
  }

  @Override
  public void setCategories(HashMap<String, Boolean> categories) {
    this.item.setCategories(categories);
  }

  @Override
  public Integer getDateToPublish() {
    return this.item.getDateToPublish();
  }

  @Override
  public void setDateToPublish(Integer dateToPublish) {
    this.item.setDateToPublish(dateToPublish);
  }

  @Override
  public Integer getValueScore() {
    return this.item.getValueScore();
  }

  @Override
  public void setValueScore(Integer valueScore) {
    this.item.setValueScore(valueScore);
  }

  @Override
  public String getEmotion() {
    return this.item.getEmotion();
  }

  @Override
  public void setEmotion(String emotion) {
    this.item.setEmotion(emotion);
  }

  @Override
  public Boolean getIsFun() {
    return this.item.getIsFun();
  }

  @Override
  public void setIsFun(Boolean isFun) {
    this.item.setIsFun(isFun);
  }

}
