/*
 * Works out how a coloring page was opened and what kind of picture it is, then logs events for
 * the coloring screen under scr_coloring. resolveShowFrom and detectPicType turn a PixelImage and
 * its origin strings into ShowFrom and PicType values, and the show and finish methods log the
 * strings those values hold. ShowFrom and PicType implement Parcelable, so a chosen value can be
 * carried in an Android Parcel and logged again later. The preset constants are shared instances,
 * while other values are created on each call.
 */
package com.minovex.sandbox.utils.anal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import app.core2.EventLogger;
import com.minovex.sandbox.model.common.pixel.PixelImage;

public class ColoringPageAnalyze {
	/**
	 * A preset origin is only its string, so a new instance with the same string logs exactly the
	 * same label.
	 */
	public static final ShowFrom fromDaily = new ShowFrom("daily");
	public static final ShowFrom fromMyWork = new ShowFrom("mywork");
	public static final ShowFrom fromRestart = new ShowFrom("restart");
	public static final ShowFrom fromImport = new ShowFrom("import");
	public static final ShowFrom fromFinished = new ShowFrom("finished");
	public static final ShowFrom fromGuide = new ShowFrom("guide");
	public static final ShowFrom fromPush = new ShowFrom("push");

	public static final PicType picNormal = new PicType("normal");
	public static final PicType picColored = new PicType("colored");
	public static final PicType pic3d = new PicType("3d");

	public static final ItemType itemHint = new ItemType("hint");
	public static final ItemType itemBomb = new ItemType("bomb");
	public static final ItemType itemBucket = new ItemType("bucket");


	public static PicType detectPicType(PixelImage pixelImage) {
		// 3D is checked first, so an image that reports both 3D and colored counts as 3d.
		return pixelImage.is3D() ? pic3d : pixelImage.isColored() ? picColored : picNormal;
	}

	/**
	 * The checks run in a fixed order: a resume always wins, then scene images go to theme_ plus
	 * extra, and only after that does imgFrom decide. imgFrom must not be null, because switching
	 * on a null String throws NullPointerException.
	 */
	public static ShowFrom resolveShowFrom(PixelImage image, String imgFrom, @Nullable String extra, boolean resumeAction) {
		if (resumeAction) {
			return fromRestart;
		}
		if (image.getPaintType() == PixelImage.PAINT_TYPE_SCENE) {
			// A null extra gives theme_null through string concatenation.
			return themeShowFrom(extra);
		}
		switch (imgFrom) {
			case "daily_list":
				return fromDaily;
			case "all":
			case "in_progress":
			case "me_finished":
				return fromMyWork;
			case "finished":
				return fromFinished;
			case "draw_fragment":
			case "import":
			case "create_list":
				return fromImport;
			case "guide":
				return fromGuide;
			case "push":
				return fromPush;
			case "square_list":
				if ("lib_new".equals(extra)) {
					return libShowFrom("new");
				} else if ("lib_pack".equals(extra)) {
					return libShowFrom("pack");
				} else {
					// Any other square_list extra is lowercased, so "Hot" becomes lib_hot, and a
					// null extra becomes lib_null.
					return extra != null ? libShowFrom(extra.toLowerCase()) : libShowFrom("null");
				}
			case "lib_pack":
				// A null extra gives pack_null.
				return packShowFrom(extra);
			default:
				// An unrecognized origin gets a fresh unknown value instead of a shared constant.
				return new ShowFrom("unknown");
		}
	}

	/****
	 * 资源显示入口埋点
	 ****/
	public static void showFromEvent(ShowFrom showFrom) {
		EventLogger.logEventWithParams("scr_coloring", "show_from", showFrom.value);
	}

	public static void showPicTypeEvent(PicType picType) {
		EventLogger.logEventWithParams("scr_coloring", "show_pic_type", picType.value);
	}

	public static void showPicTypeGif() {
		EventLogger.logEventWithParams("scr_coloring", "show_pic_type", "gif");
	}

	public static void showPicTypeMystery() {
		EventLogger.logEventWithParams("scr_coloring", "show_pic_type", "mystery");
	}


	/***
	 * 资源完成入口埋点
	 ****/
	public static void firstClickZoom() {
		EventLogger.logEvent("scr_coloring", "first_clk_zoom");
	}

	public static void finishByPicType(PicType picType) {
		EventLogger.logEventWithParams("scr_coloring", "finish_pic_type", picType.value);
	}

	public static void finishPicTypeMystery() {
		EventLogger.logEventWithParams("scr_coloring", "finish_pic_type", "mystery");
	}

	public static void finishPicTypeGif() {
		EventLogger.logEventWithParams("scr_coloring", "finish_pic_type", "gif");
	}

	public static void finishByShowFrom(ShowFrom showFrom) {
		EventLogger.logEventWithParams("scr_coloring", "finish", showFrom.value);
	}

	public static void rainbowBombGot() {
		EventLogger.logEventWithParams("scr_coloring", "rainbow_bomb", "got");
	}

	public static void rainbowBombUse() {
		EventLogger.logEventWithParams("scr_coloring", "rainbow_bomb", "use");
	}


	public static void clickZoom() {
		EventLogger.logEvent("scr_coloring", "clk_zoom");
	}


	/**
	 * When unlimit is true the count is ignored and unlimited is logged. Otherwise the count is
	 * logged in decimal, so itemBomb with 3 logs action clk_bomb with value 3.
	 */
	public static void clickItem(ItemType itemType, int itemCount, boolean unlimit) {
		String value;
		if (unlimit) {
			value = "unlimited";
		} else {
			value = String.valueOf(itemCount);
		}
		EventLogger.logEventWithParams("scr_coloring", "clk_" + itemType.name, value);
	}

	public static void clickColor() {
		EventLogger.logEvent("scr_coloring", "clk_color");
	}

	public static void clickHoming() {
		EventLogger.logEvent("scr_coloring", "clk_homing");
	}

	public static void clickBack() {
		EventLogger.logEvent("scr_coloring", "clk_back");
	}

	/**
	 * These factories build origins with a suffix chosen by the caller. Because the ShowFrom
	 * constructor is private, code outside this class can only get origins from these factories,
	 * the constants and the Parcel constructor.
	 */
	public static ShowFrom libShowFrom(String value) {
		return new ShowFrom("lib_" + value);
	}

	public static ShowFrom packShowFrom(String value) {
		return new ShowFrom("pack_" + value);
	}

	public static ShowFrom themeShowFrom(String value) {
		return new ShowFrom("theme_" + value);
	}

	/**
	 * 资源来源入口
	 */
	public static class ShowFrom implements Parcelable {

		/**
		 * This is the value's only state. It is written and read as a single string, so a parcel
		 * round trip leaves it unchanged.
		 */
		private final String value;

		private ShowFrom(String value) {
			this.value = value;
		}


		protected ShowFrom(Parcel in) {
			// Reads the single string written by writeToParcel. If fields are added, the write
			// order and read order must stay matched.
			value = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(value);
		}

		@Override
		public int describeContents() {
			// The content holds no file descriptors, so zero is returned.
			return 0;
		}

		/**
		 * Android's Parcelable contract needs this static CREATOR field to rebuild instances and
		 * arrays from a Parcel.
		 */
		public static final Creator<ShowFrom> CREATOR = new Creator<ShowFrom>() {
			@Override
			public ShowFrom createFromParcel(Parcel in) {
				return new ShowFrom(in);
			}

			@Override
			public ShowFrom[] newArray(int size) {
				return new ShowFrom[size];
			}
		};
	}

	/**
	 * Uses the same parcel layout as ShowFrom, but the constructor is public, so callers can
	 * create any type string.
	 */
	public static class PicType implements Parcelable {
		private final String value;

		public PicType(String value) {
			this.value = value;
		}


		protected PicType(Parcel in) {
			value = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(value);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<PicType> CREATOR = new Creator<PicType>() {
			@Override
			public PicType createFromParcel(Parcel in) {
				return new PicType(in);
			}

			@Override
			public PicType[] newArray(int size) {
				return new PicType[size];
			}
		};
	}


	/**
	 * The name is used to build the click action, so itemHint logs clk_hint.
	 */
	public static class ItemType {
		public final String name;

		public ItemType(String name) {
			this.name = name;
		}
	}

}
