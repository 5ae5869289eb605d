/*
 * Holds one content entry as a mutable, serializable bean, since Model extends Serializable. There
 * are three ways to build it: the empty constructor, the public field-by-field constructor, and a
 * constructor that reads named request parameters. The last two both funnel into the private
 * constructor, which runs title, dataId and url through StringUtils.getCleanStr and stores
 * everything else through the setters as given. Two static helpers, each safe to call with null,
 * build a debug string and test whether the image path marks an offline record.
 */
package com.fenralor.nugget.model;

public class ContentItem2 implements Model {

    private String title;
    private String imagePath;
    private String dataId;
    private String url;
    private String dataType;
    /**
     * Filled from the "cat_pos" request parameter when built from RequestParams.
     */
    private int sequenceNumber;
    /**
     * From a request, this is true only when "orientation" is exactly "portrait"; "Portrait" or a
     * missing value gives false.
     */
    private boolean isPortrait;
    private String notificationTitle;
    private String category;
    private String moduleName;
    /**
     * From a request, this is true only when "premium" equals the string "premium" exactly.
     */
    private boolean isPremium;
    private int difficultyScore;
    private String description;
    /**
     * Always 0 when built from RequestParams, because that path passes a literal 0.
     */
    private long downloadSize;
    /**
     * False through the public field-by-field constructor. From a request, it is true only when
     * "delete" is exactly "delete".
     */
    private boolean isDeleted;

    public ContentItem2() {
    }

    /**
     * Only title, dataId and url pass through StringUtils.getCleanStr; imagePath, dataType,
     * category and description are stored unchanged. Note that dataId comes before imagePath in
     * the parameter order.
     */
    private ContentItem2(String title,
                         String dataId,
                         String imagePath,
                         String dataType,
                         int sequenceNumber,
                         String category,
                         String url,
                         boolean isPortrait,
                         String notificationTitle,
                         String moduleName,
                         boolean isPremium,
                         int difficultyScore,
                         String description,
                         long downloadSize,
                         boolean isDeleted) {

        setImagePath(imagePath);
        setTitle(StringUtils.getCleanStr(title));
        setDataId(StringUtils.getCleanStr(dataId));
        setDataType(dataType);
        setSequenceNumber(sequenceNumber);
        setCategory(category);
        setUrl(StringUtils.getCleanStr(url));
        setIsPortrait(isPortrait);

        // Set only when StringUtils.isNotEmpty accepts the value; otherwise the field keeps its
        // default null. The same holds for moduleName below.
        if (StringUtils.isNotEmpty(notificationTitle)) {
            setNotificationTitle(notificationTitle);
        }

        if (StringUtils.isNotEmpty(moduleName)) {
            setModuleName(moduleName);
        }

        setIsPremium(isPremium);
        setDifficultyScore(difficultyScore);
        setDescription(description);
        setDownloadSize(downloadSize);
        setIsDeleted(isDeleted);
    }

    /**
     * Delegates with isDeleted fixed to false, so items built this way are never marked deleted.
     */
    public ContentItem2(String title,
                        String dataId,
                        String imagePath,
                        String dataType,
                        int sequenceNumber,
                        String category,
                        String url,
                        boolean isPortrait,
                        String notificationTitle,
                        String moduleName,
                        boolean isPremium,
                        int difficultyScore,
                        String description,
                        long downloadSize) {

        this(title, dataId, imagePath, dataType, sequenceNumber, category, url, isPortrait,
                notificationTitle, moduleName, isPremium, difficultyScore, description, downloadSize, false);
    }

    /**
     * Each string comparison puts the literal on the left, so a missing parameter gives false
     * instead of throwing. The call passes the arguments in the private constructor's order:
     * title, data_id, image_path.
     */
    public ContentItem2(RequestParams requestParams) {
        this(requestParams.getStr("title"),
                requestParams.getStr("data_id"),
                requestParams.getStr("image_path"),
                requestParams.getStr("data_type"),
                requestParams.getInt("cat_pos"),
                requestParams.getStr("category"),
                requestParams.getStr("link"),
                "portrait".equals(requestParams.getStr("orientation")),
                requestParams.getStr("notification_title"),
                requestParams.getStr("module_name"),
                "premium".equals(requestParams.getStr("premium")),
                requestParams.getInt("difficulty_score"),
                requestParams.getStr("description"),
                0,
                "delete".equals(requestParams.getStr("delete"))
        );
    }

    /**
     * Returns "--" for a null item. Otherwise it joins eight labelled fields, and any null field
     * prints as "null"; the notification, module, premium, difficulty, description, size and
     * deleted fields are left out.
     */
    public static String getAsString(ContentItem2 ci) {
        String str = "--";
        if (ci == null) {
            return str;
        }

        str = "t:" + ci.getTitle() +
                " i:" + ci.getImagePath() +
                " type:" + ci.getDataType() +
                " id:" + ci.getDataId() +
                " url:" + ci.getUrl() +
                " no:" + ci.getSequenceNumber() +
                " cat:" + ci.getCategory() +
                " portratit:" + ci.getIsPortrait();

        return str;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public boolean getIsPortrait() {
        return isPortrait;
    }

    public void setIsPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public boolean getIsPremium() {
        return isPremium;
    }

    public void setIsPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public int getDifficultyScore() {
        return difficultyScore;
    }

    public void setDifficultyScore(int difficultyScore) {
        this.difficultyScore = difficultyScore;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    /**
     * True only when the image path passes StringUtils.isNotEmpty and starts with "local", checked
     * case-sensitively. For example, "local_cat.png" gives true and "Local_cat.png" gives false; a
     * null item gives false.
     */
    public static boolean isRecordInOfflineJson(ContentItem2 cItem) {
        if (cItem != null) {
            String imgPath = cItem.getImagePath();
            return (StringUtils.isNotEmpty(imgPath) && imgPath.startsWith("local"));
        }
        return false;
    }
}
