/*
 * Plain data holder with getters and setters and no logic; deciding which picture field and
 * whether article_id is used is left to the code that shows the banner.
 */
package com.zalnetix.patient.entity;

/**
 * 首页轮播图的一页（不来自服务器）：imgPath 为本地图片资源，imgUrl 为服务器图片地址；
 * article_id 非空时点击打开该文章，type 为文章类型。
 */
public class ADBean {

	private String adName;
	/**
	 * An int, so it holds a resource id rather than a path string.
	 */
	private int imgPath;
	private String imgUrl;
	private String article_id;
	private int type;

	public String getAdName() {
		return adName;
	}
	public void setAdName(String adName) {
		this.adName = adName;
	}
	public int getImgPath() {
		return imgPath;
	}
	public void setImgPath(int imgPath) {
		this.imgPath = imgPath;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getArticle_id() {
		return article_id;
	}
	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
