/*
 * Supplies the lists behind the decoration pickers. These are a fixed list of marker drawables, a
 * frame category menu with frame drawables for each category, and two paper menus whose items come
 * either from built-in drawables or from image files in download folders. A caller first gets a
 * menu list (getFrameMenu, getPaperOX or getPaperER), then passes the chosen entry to the matching
 * item method: a string resource id goes to getFrameSource, getSourceOX(int) or getSourceER(int),
 * and a folder entry's name goes to the String overloads. Frame and paper items come back as
 * ItemDecor, whose getDecorUri turns either form into one URI string for Universal Image Loader.
 * Nothing is kept between calls; each method builds a new list, and the folder-based methods
 * rescan the file system on every call.
 */
package com.solletor.camera.activity.decoration;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.solletor.camera.DataStore.ValueStore;
import com.solletor.camera.R;
import com.solletor.camera.SolletorApplication;
import com.solletor.camera.activity.download.CacheStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so one instance gives the same results as many. Results differ only with what the
 * download folders hold at the moment of the call.
 */
public class SourceDecor {

  /**
   * Returns nine marker drawable ids in display order, with the default and empty markers as the
   * last two. A new list is built on each call, so a caller can modify it without affecting later
   * calls.
   */
  public List<Integer> getMarker() {
    List<Integer> source = new ArrayList<Integer>();
    source.add(R.drawable.icon_mark_01);
    source.add(R.drawable.icon_mark_02);
    source.add(R.drawable.icon_mark_03);
    source.add(R.drawable.icon_mark_04);
    source.add(R.drawable.icon_mark_05);
    source.add(R.drawable.icon_mark_06);
    source.add(R.drawable.icon_mark_07);
    source.add(R.drawable.icon_mark_default);
    source.add(R.drawable.icon_mark_empty);
    return source;
  }

  /**
   * Returns the eight frame category labels as string resource ids, and each id is the value
   * getFrameSource expects. The first one, frame_zuixin, has no branch in getFrameSource, so
   * choosing it gives an empty item list there.
   */
  public List<Integer> getFrameMenu() {
    List<Integer> source = new ArrayList<Integer>();
    source.add(R.string.frame_zuixin);
    source.add(R.string.frame_katong);
    source.add(R.string.frame_shishang);
    source.add(R.string.frame_keai);
    source.add(R.string.frame_tianmei);
    source.add(R.string.frame_qingxin);
    source.add(R.string.frame_wenzi);
    source.add(R.string.frame_jianyue);
    return source;
  }

  /**
   * Maps a category id from getFrameMenu to its frame drawables. Counts per category: katong 16,
   * shishang 17, keai 17, tianmei 14, qingxin 13, wenzi 15, jianyue 17. Any id without a branch,
   * including frame_zuixin and 0, falls through to an empty list rather than null, so the result
   * can always be iterated.
   */
  public List<ItemDecor> getFrameSource(int iParent) {
    List<ItemDecor> source = new ArrayList<ItemDecor>();
    // The passed id is compared with == against each R.string constant in turn; the branches are
    // independent, so their order does not change the result.
    if (iParent == R.string.frame_katong) {
      // List position is display position, so a new drawable goes at the index where it should
      // appear in the picker.
      source.add(new ItemDecor(R.drawable.icon_frame_katong01));
      source.add(new ItemDecor(R.drawable.icon_frame_katong02));
      source.add(new ItemDecor(R.drawable.icon_frame_katong03));
      source.add(new ItemDecor(R.drawable.icon_frame_katong04));
      source.add(new ItemDecor(R.drawable.icon_frame_katong05));
      source.add(new ItemDecor(R.drawable.icon_frame_katong06));
      source.add(new ItemDecor(R.drawable.icon_frame_katong07));
      source.add(new ItemDecor(R.drawable.icon_frame_katong08));
      source.add(new ItemDecor(R.drawable.icon_frame_katong09));
      source.add(new ItemDecor(R.drawable.icon_frame_katong10));
      source.add(new ItemDecor(R.drawable.icon_frame_katong11));
      source.add(new ItemDecor(R.drawable.icon_frame_katong12));
      source.add(new ItemDecor(R.drawable.icon_frame_katong13));
      source.add(new ItemDecor(R.drawable.icon_frame_katong14));
      source.add(new ItemDecor(R.drawable.icon_frame_katong15));
      source.add(new ItemDecor(R.drawable.icon_frame_katong16));
    } else if (iParent == R.string.frame_shishang) {
      source.add(new ItemDecor(R.drawable.icon_frame_shishang01));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang02));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang03));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang04));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang05));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang06));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang07));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang08));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang09));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang10));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang11));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang12));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang13));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang14));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang15));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang16));
      source.add(new ItemDecor(R.drawable.icon_frame_shishang17));
    } else if (iParent == R.string.frame_keai) {
      source.add(new ItemDecor(R.drawable.icon_frame_keai01));
      source.add(new ItemDecor(R.drawable.icon_frame_keai02));
      source.add(new ItemDecor(R.drawable.icon_frame_keai03));
      source.add(new ItemDecor(R.drawable.icon_frame_keai04));
      source.add(new ItemDecor(R.drawable.icon_frame_keai05));
      source.add(new ItemDecor(R.drawable.icon_frame_keai06));
      source.add(new ItemDecor(R.drawable.icon_frame_keai07));
      source.add(new ItemDecor(R.drawable.icon_frame_keai08));
      source.add(new ItemDecor(R.drawable.icon_frame_keai09));
      source.add(new ItemDecor(R.drawable.icon_frame_keai10));
      source.add(new ItemDecor(R.drawable.icon_frame_keai11));
      source.add(new ItemDecor(R.drawable.icon_frame_keai12));
      source.add(new ItemDecor(R.drawable.icon_frame_keai13));
      source.add(new ItemDecor(R.drawable.icon_frame_keai14));
      source.add(new ItemDecor(R.drawable.icon_frame_keai15));
      source.add(new ItemDecor(R.drawable.icon_frame_keai16));
      source.add(new ItemDecor(R.drawable.icon_frame_keai17));
    } else if (iParent == R.string.frame_tianmei) {
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei01));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei02));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei03));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei04));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei05));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei06));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei07));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei08));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei09));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei10));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei11));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei12));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei13));
      source.add(new ItemDecor(R.drawable.icon_frame_tianmei14));
    } else if (iParent == R.string.frame_qingxin) {
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin01));
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin02));
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin03));
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin04));
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin05));
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin06));
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin07));
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin08));
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin09));
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin10));
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin11));
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin12));
      source.add(new ItemDecor(R.drawable.icon_frame_qingxin13));
    } else if (iParent == R.string.frame_wenzi) {
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi01));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi02));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi03));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi04));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi05));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi06));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi07));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi08));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi09));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi10));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi11));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi12));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi13));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi14));
      source.add(new ItemDecor(R.drawable.icon_frame_wenzi15));
    } else if (iParent == R.string.frame_jianyue) {
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue01));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue02));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue03));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue04));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue05));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue06));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue07));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue08));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue09));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue10));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue11));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue12));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue13));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue14));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue15));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue16));
      source.add(new ItemDecor(R.drawable.icon_frame_jianyue17));
    }
    // Empty when iParent matched none of the seven branches.
    return source;
  }

  // 分类数据
  public static class ItemMenu {
    /**
     * Menu entry in one of two forms. A built-in entry has mSource set to a string resource id and
     * mKey set to the key that folder names are matched against. A folder entry has only mName
     * set, with mSource 0 and mKey null.
     */
    public int mSource = 0;
    public String mKey;
    public String mName = null;

    /**
     * Built-in entry: parent is the string resource id later passed to getSourceOX(int) or
     * getSourceER(int), and info is the key that getPaperOX and getPaperER search for inside
     * folder names. mName stays null, which makes isMenuSource return true.
     */
    public ItemMenu(int parent, String info) {
      super();
      this.mKey = info;
      this.mSource = parent;
    }

    /**
     * Folder entry: name is a subdirectory name later passed to getSourceOX(String) or
     * getSourceER(String). mSource stays 0 and mKey stays null, so later folders never pick this
     * entry as their match.
     */
    public ItemMenu(String name) {
      super();
      this.mName = name;
    }

    /**
     * Tells the two forms apart by mName alone: true for built-in entries (mName null or empty),
     * false for folder entries. The result decides which overload fits the entry: the int one
     * takes mSource, the String one takes mName.
     */
    public boolean isMenuSource() {
      return TextUtils.isEmpty(this.mName);
    }
  }

  // 分类子数据
  public static class ItemDecor {
    /**
     * Drawable resource id for built-in items; 0 means the item is path-based. getDecorUri checks
     * this field before it looks at mPath.
     */
    public int mSource = 0;
    /**
     * Absolute file path or http URL for items built from a string; null for drawable items.
     */
    public String mPath = null;

    /**
     * Drawable item; mPath stays null, so isDecorSource returns true for it.
     */
    public ItemDecor(int resid) {
      super();
      this.mSource = resid;
    }

    /**
     * Path item. The String overloads of getSourceOX and getSourceER pass absolute file paths
     * here, while a value starting with http is handled as a remote URL by isDecorSource and
     * getDecorUri.
     */
    public ItemDecor(String imagePath) {
      super();
      this.mPath = imagePath;
    }

    public boolean isDecorSource() {
      return TextUtils.isEmpty(mPath) || !mPath.startsWith("http");
    }

    public String getDecorUri() {
      if (mSource != 0) {
        return ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(mSource));
      }
      // Reached only when mSource is 0, which happens only through the String constructor, so
      // mPath has to be non-null here.
      if (!mPath.startsWith("http")) {
        return ImageDownloader.Scheme.FILE.wrap(mPath);
      }
      // Remote URLs, http or https, go to the loader as they are.
      return mPath;
    }

  }

  /**
   * Builds the first paper menu: five built-in entries in fixed order, then one folder entry for
   * each subdirectory of the IDOL download folder, placed after the built-in entry whose key its
   * name contains. The result mixes both ItemMenu forms, so isMenuSource must be checked before
   * reading mSource or mName. Plain files directly in the download folder are ignored; only
   * directories become entries.
   */
  public List<ItemMenu> getPaperOX() {
    List<ItemMenu> source = new ArrayList<ItemMenu>();
    source.add(new ItemMenu(R.string.paper_akb, ValueStore.PAPER_AKB));
    source.add(new ItemMenu(R.string.paper_sanx, ValueStore.PAPER_SANX));
    source.add(new ItemMenu(R.string.paper_heys, ValueStore.PAPER_HEYS));
    source.add(new ItemMenu(R.string.paper_news, ValueStore.PAPER_NEWS));
    source.add(new ItemMenu(R.string.paper_kinki, ValueStore.PAPER_KINK));
    // The folder is resolved on every call, so newly downloaded sets appear the next time the menu
    // is built. When the folder is absent or is not a directory, the five built-ins are returned
    // alone.
    File dirFile = new File(SolletorApplication.cache().getDownload(CacheStore.CacheDir.IDOL.path));
    if (dirFile.exists() && dirFile.isDirectory()) {
      // listFiles gives no guaranteed order, so folders that land at the same position can come
      // out in a different order on another device or file system.
      for (File subFile : dirFile.listFiles()) {
        if (subFile.isDirectory()) {
          // Default slot for a folder whose name contains no key: index 1, right after the first
          // built-in entry. Each such folder is inserted at 1 in turn, so later unmatched folders
          // push earlier ones down and they appear in reverse listing order.
          int position = 1;
          String absoluteName = subFile.getName();
          for (int i = 0; i < source.size(); i++) {
            // The folder name is matched by substring against each built-in entry's second
            // constructor argument, and the folder is placed right after the first entry that
            // matches. For example, a folder whose name contains the fourth entry's key matches at
            // i = 3 and is inserted at index 4. Folder entries have a null mKey, so they are
            // never matched against.
            if (source.get(i).mKey != null && absoluteName.contains(source.get(i).mKey)) {
              position = i + 1;
              break;
            }
          }
          // Inserting shifts every later entry by one place, so the next folder's match loop sees
          // the folders added so far. It still finds the right built-in because it compares keys,
          // not fixed positions. Several folders matching the same key each go directly after that
          // built-in, with the one inserted last shown first.
          source.add(position, new ItemMenu(absoluteName));
        }
      }
    }
    return source;
  }

  /**
   * Second paper menu, built the same way as getPaperOX but with six built-in entries and the
   * COMIC download folder. Folders are placed by the same first-match rule, with the same default
   * of index 1.
   */
  public List<ItemMenu> getPaperER() {
    List<ItemMenu> source = new ArrayList<ItemMenu>();
    source.add(new ItemMenu(R.string.paper_xiamu, ValueStore.PAPER_XM));
    source.add(new ItemMenu(R.string.paper_juren, ValueStore.PAPER_JJ));
    source.add(new ItemMenu(R.string.paper_xchuyin, ValueStore.PAPER_XC));
    source.add(new ItemMenu(R.string.paper_xiaoxin, ValueStore.PAPER_XX));
    source.add(new ItemMenu(R.string.paper_yizhuang, ValueStore.PAPER_YZ));
    source.add(new ItemMenu(R.string.paper_humian, ValueStore.PAPER_HM));
    // Folder names found here are meant for getSourceER(String), which reads from this same COMIC
    // folder; passing them to getSourceOX(String) would look in the IDOL folder instead.
    File dirFile = new File(SolletorApplication.cache().getDownload(CacheStore.CacheDir.COMIC.path));
    if (dirFile.exists() && dirFile.isDirectory()) {
      for (File subFile : dirFile.listFiles()) {
        if (subFile.isDirectory()) {
          int position = 1;
          String absoluteName = subFile.getName();
          // The same substring match as in getPaperOX: the first built-in key found in the folder
          // name wins, so a name containing two keys goes after the earlier of the two entries.
          for (int i = 0; i < source.size(); i++) {
            if (source.get(i).mKey != null && absoluteName.contains(source.get(i).mKey)) {
              position = i + 1;
              break;
            }
          }
          source.add(position, new ItemMenu(absoluteName));
        }
      }
    }
    return source;
  }

  /**
   * Returns the built-in drawables for one getPaperOX entry, selected by its mSource. Counts: akb
   * 13, sanx 10, heys 9, news 9, kinki 9. An id from getPaperER, or a folder entry's mSource of 0,
   * matches no branch and gives an empty list.
   */
  public List<ItemDecor> getSourceOX(int parent) {
    List<ItemDecor> source = new ArrayList<ItemDecor>();
    if (parent == R.string.paper_akb) {
      source.add(new ItemDecor(R.drawable.icon_paper_akb01));
      source.add(new ItemDecor(R.drawable.icon_paper_akb02));
      source.add(new ItemDecor(R.drawable.icon_paper_akb03));
      source.add(new ItemDecor(R.drawable.icon_paper_akb04));
      source.add(new ItemDecor(R.drawable.icon_paper_akb05));
      source.add(new ItemDecor(R.drawable.icon_paper_akb06));
      source.add(new ItemDecor(R.drawable.icon_paper_akb07));
      source.add(new ItemDecor(R.drawable.icon_paper_akb08));
      source.add(new ItemDecor(R.drawable.icon_paper_akb09));
      source.add(new ItemDecor(R.drawable.icon_paper_akb10));
      source.add(new ItemDecor(R.drawable.icon_paper_akb11));
      source.add(new ItemDecor(R.drawable.icon_paper_akb12));
      source.add(new ItemDecor(R.drawable.icon_paper_akb13));
    } else if (parent == R.string.paper_sanx) {
      source.add(new ItemDecor(R.drawable.icon_paper_sanx01));
      source.add(new ItemDecor(R.drawable.icon_paper_sanx02));
      source.add(new ItemDecor(R.drawable.icon_paper_sanx03));
      source.add(new ItemDecor(R.drawable.icon_paper_sanx04));
      source.add(new ItemDecor(R.drawable.icon_paper_sanx05));
      source.add(new ItemDecor(R.drawable.icon_paper_sanx06));
      source.add(new ItemDecor(R.drawable.icon_paper_sanx07));
      source.add(new ItemDecor(R.drawable.icon_paper_sanx08));
      source.add(new ItemDecor(R.drawable.icon_paper_sanx09));
      source.add(new ItemDecor(R.drawable.icon_paper_sanx10));
    } else if (parent == R.string.paper_heys) {
      source.add(new ItemDecor(R.drawable.icon_paper_heys01));
      source.add(new ItemDecor(R.drawable.icon_paper_heys02));
      source.add(new ItemDecor(R.drawable.icon_paper_heys03));
      source.add(new ItemDecor(R.drawable.icon_paper_heys04));
      source.add(new ItemDecor(R.drawable.icon_paper_heys05));
      source.add(new ItemDecor(R.drawable.icon_paper_heys06));
      source.add(new ItemDecor(R.drawable.icon_paper_heys07));
      source.add(new ItemDecor(R.drawable.icon_paper_heys08));
      source.add(new ItemDecor(R.drawable.icon_paper_heys09));
    } else if (parent == R.string.paper_news) {
      source.add(new ItemDecor(R.drawable.icon_paper_news01));
      source.add(new ItemDecor(R.drawable.icon_paper_news02));
      source.add(new ItemDecor(R.drawable.icon_paper_news03));
      source.add(new ItemDecor(R.drawable.icon_paper_news04));
      source.add(new ItemDecor(R.drawable.icon_paper_news05));
      source.add(new ItemDecor(R.drawable.icon_paper_news06));
      source.add(new ItemDecor(R.drawable.icon_paper_news07));
      source.add(new ItemDecor(R.drawable.icon_paper_news08));
      source.add(new ItemDecor(R.drawable.icon_paper_news09));
    } else if (parent == R.string.paper_kinki) {
      source.add(new ItemDecor(R.drawable.icon_paper_kinki01));
      source.add(new ItemDecor(R.drawable.icon_paper_kinki02));
      source.add(new ItemDecor(R.drawable.icon_paper_kinki03));
      source.add(new ItemDecor(R.drawable.icon_paper_kinki04));
      source.add(new ItemDecor(R.drawable.icon_paper_kinki05));
      source.add(new ItemDecor(R.drawable.icon_paper_kinki06));
      source.add(new ItemDecor(R.drawable.icon_paper_kinki07));
      source.add(new ItemDecor(R.drawable.icon_paper_kinki08));
      source.add(new ItemDecor(R.drawable.icon_paper_kinki09));
    }
    // Empty for any id without a branch; never null.
    return source;
  }

  /**
   * Lists the images of a downloaded set for a getPaperOX folder entry. parent is appended to the
   * IDOL path string as it is, and this method inserts no separator between them.
   */
  public List<ItemDecor> getSourceOX(String parent) {
    List<ItemDecor> source = new ArrayList<ItemDecor>();
    File dirFile =
        new File(SolletorApplication.cache()
            .getDownload(CacheStore.CacheDir.IDOL.path + parent));
    if (dirFile.exists() && dirFile.isDirectory()) {
      // Only plain files at the top level become items; nested folders are skipped, not searched.
      // Each item holds an absolute path, so isDecorSource returns true for it and getDecorUri
      // wraps it in the file scheme. A missing folder yields an empty list.
      for (File subFile : dirFile.listFiles()) {
        if (!subFile.isDirectory()) {
          source.add(new ItemDecor(subFile.getAbsolutePath()));
        }
      }
    }
    return source;
  }

  /**
   * Returns the built-in drawables for one getPaperER entry, selected by mSource. Counts: xiamu
   * 41, juren 44, xchuyin 35, xiaoxin 50, yizhuang 48, humian 12. Any other id, including the ones
   * handled by getSourceOX(int), gives an empty list.
   */
  public List<ItemDecor> getSourceER(int parent) {
    List<ItemDecor> source = new ArrayList<ItemDecor>();
    if (parent == R.string.paper_xiamu) {
      source.add(new ItemDecor(R.drawable.icon_paper_xia01));
      source.add(new ItemDecor(R.drawable.icon_paper_xia02));
      source.add(new ItemDecor(R.drawable.icon_paper_xia03));
      source.add(new ItemDecor(R.drawable.icon_paper_xia04));
      source.add(new ItemDecor(R.drawable.icon_paper_xia05));
      source.add(new ItemDecor(R.drawable.icon_paper_xia06));
      source.add(new ItemDecor(R.drawable.icon_paper_xia07));
      source.add(new ItemDecor(R.drawable.icon_paper_xia08));
      source.add(new ItemDecor(R.drawable.icon_paper_xia09));
      source.add(new ItemDecor(R.drawable.icon_paper_xia10));
      source.add(new ItemDecor(R.drawable.icon_paper_xia11));
      source.add(new ItemDecor(R.drawable.icon_paper_xia12));
      source.add(new ItemDecor(R.drawable.icon_paper_xia13));
      source.add(new ItemDecor(R.drawable.icon_paper_xia14));
      source.add(new ItemDecor(R.drawable.icon_paper_xia15));
      source.add(new ItemDecor(R.drawable.icon_paper_xia16));
      source.add(new ItemDecor(R.drawable.icon_paper_xia17));
      source.add(new ItemDecor(R.drawable.icon_paper_xia18));
      source.add(new ItemDecor(R.drawable.icon_paper_xia19));
      source.add(new ItemDecor(R.drawable.icon_paper_xia20));
      source.add(new ItemDecor(R.drawable.icon_paper_xia21));
      source.add(new ItemDecor(R.drawable.icon_paper_xia22));
      source.add(new ItemDecor(R.drawable.icon_paper_xia23));
      source.add(new ItemDecor(R.drawable.icon_paper_xia24));
      source.add(new ItemDecor(R.drawable.icon_paper_xia25));
      source.add(new ItemDecor(R.drawable.icon_paper_xia26));
      source.add(new ItemDecor(R.drawable.icon_paper_xia27));
      source.add(new ItemDecor(R.drawable.icon_paper_xia28));
      source.add(new ItemDecor(R.drawable.icon_paper_xia29));
      source.add(new ItemDecor(R.drawable.icon_paper_xia30));
      source.add(new ItemDecor(R.drawable.icon_paper_xia31));
      source.add(new ItemDecor(R.drawable.icon_paper_xia32));
      source.add(new ItemDecor(R.drawable.icon_paper_xia33));
      source.add(new ItemDecor(R.drawable.icon_paper_xia34));
      source.add(new ItemDecor(R.drawable.icon_paper_xia35));
      source.add(new ItemDecor(R.drawable.icon_paper_xia36));
      source.add(new ItemDecor(R.drawable.icon_paper_xia37));
      source.add(new ItemDecor(R.drawable.icon_paper_xia38));
      source.add(new ItemDecor(R.drawable.icon_paper_xia39));
      source.add(new ItemDecor(R.drawable.icon_paper_xia40));
      source.add(new ItemDecor(R.drawable.icon_paper_xia41));
    } else if (parent == R.string.paper_juren) {
      source.add(new ItemDecor(R.drawable.icon_paper_ju01));
      source.add(new ItemDecor(R.drawable.icon_paper_ju02));
      source.add(new ItemDecor(R.drawable.icon_paper_ju03));
      source.add(new ItemDecor(R.drawable.icon_paper_ju04));
      source.add(new ItemDecor(R.drawable.icon_paper_ju05));
      source.add(new ItemDecor(R.drawable.icon_paper_ju06));
      source.add(new ItemDecor(R.drawable.icon_paper_ju07));
      source.add(new ItemDecor(R.drawable.icon_paper_ju08));
      source.add(new ItemDecor(R.drawable.icon_paper_ju09));
      source.add(new ItemDecor(R.drawable.icon_paper_ju10));
      source.add(new ItemDecor(R.drawable.icon_paper_ju11));
      source.add(new ItemDecor(R.drawable.icon_paper_ju12));
      source.add(new ItemDecor(R.drawable.icon_paper_ju13));
      source.add(new ItemDecor(R.drawable.icon_paper_ju14));
      source.add(new ItemDecor(R.drawable.icon_paper_ju15));
      source.add(new ItemDecor(R.drawable.icon_paper_ju16));
      source.add(new ItemDecor(R.drawable.icon_paper_ju17));
      source.add(new ItemDecor(R.drawable.icon_paper_ju18));
      source.add(new ItemDecor(R.drawable.icon_paper_ju19));
      source.add(new ItemDecor(R.drawable.icon_paper_ju20));
      source.add(new ItemDecor(R.drawable.icon_paper_ju21));
      source.add(new ItemDecor(R.drawable.icon_paper_ju22));
      source.add(new ItemDecor(R.drawable.icon_paper_ju23));
      source.add(new ItemDecor(R.drawable.icon_paper_ju24));
      source.add(new ItemDecor(R.drawable.icon_paper_ju25));
      source.add(new ItemDecor(R.drawable.icon_paper_ju26));
      source.add(new ItemDecor(R.drawable.icon_paper_ju27));
      source.add(new ItemDecor(R.drawable.icon_paper_ju28));
      source.add(new ItemDecor(R.drawable.icon_paper_ju29));
      source.add(new ItemDecor(R.drawable.icon_paper_ju30));
      source.add(new ItemDecor(R.drawable.icon_paper_ju31));
      source.add(new ItemDecor(R.drawable.icon_paper_ju32));
      source.add(new ItemDecor(R.drawable.icon_paper_ju33));
      source.add(new ItemDecor(R.drawable.icon_paper_ju34));
      source.add(new ItemDecor(R.drawable.icon_paper_ju35));
      source.add(new ItemDecor(R.drawable.icon_paper_ju36));
      source.add(new ItemDecor(R.drawable.icon_paper_ju37));
      source.add(new ItemDecor(R.drawable.icon_paper_ju38));
      source.add(new ItemDecor(R.drawable.icon_paper_ju39));
      source.add(new ItemDecor(R.drawable.icon_paper_ju40));
      source.add(new ItemDecor(R.drawable.icon_paper_ju41));
      source.add(new ItemDecor(R.drawable.icon_paper_ju42));
      source.add(new ItemDecor(R.drawable.icon_paper_ju43));
      source.add(new ItemDecor(R.drawable.icon_paper_ju44));
    } else if (parent == R.string.paper_xchuyin) {
      source.add(new ItemDecor(R.drawable.icon_paper_miku01));
      source.add(new ItemDecor(R.drawable.icon_paper_miku02));
      source.add(new ItemDecor(R.drawable.icon_paper_miku03));
      source.add(new ItemDecor(R.drawable.icon_paper_miku04));
      source.add(new ItemDecor(R.drawable.icon_paper_miku05));
      source.add(new ItemDecor(R.drawable.icon_paper_miku06));
      source.add(new ItemDecor(R.drawable.icon_paper_miku07));
      source.add(new ItemDecor(R.drawable.icon_paper_miku08));
      source.add(new ItemDecor(R.drawable.icon_paper_miku09));
      source.add(new ItemDecor(R.drawable.icon_paper_miku10));
      source.add(new ItemDecor(R.drawable.icon_paper_miku11));
      source.add(new ItemDecor(R.drawable.icon_paper_miku12));
      source.add(new ItemDecor(R.drawable.icon_paper_miku13));
      source.add(new ItemDecor(R.drawable.icon_paper_miku14));
      source.add(new ItemDecor(R.drawable.icon_paper_miku15));
      source.add(new ItemDecor(R.drawable.icon_paper_miku16));
      source.add(new ItemDecor(R.drawable.icon_paper_miku17));
      source.add(new ItemDecor(R.drawable.icon_paper_miku18));
      source.add(new ItemDecor(R.drawable.icon_paper_miku19));
      source.add(new ItemDecor(R.drawable.icon_paper_miku20));
      source.add(new ItemDecor(R.drawable.icon_paper_miku21));
      source.add(new ItemDecor(R.drawable.icon_paper_miku22));
      source.add(new ItemDecor(R.drawable.icon_paper_miku23));
      source.add(new ItemDecor(R.drawable.icon_paper_miku24));
      source.add(new ItemDecor(R.drawable.icon_paper_miku25));
      source.add(new ItemDecor(R.drawable.icon_paper_miku26));
      source.add(new ItemDecor(R.drawable.icon_paper_miku27));
      source.add(new ItemDecor(R.drawable.icon_paper_miku28));
      source.add(new ItemDecor(R.drawable.icon_paper_miku29));
      source.add(new ItemDecor(R.drawable.icon_paper_miku30));
      source.add(new ItemDecor(R.drawable.icon_paper_miku31));
      source.add(new ItemDecor(R.drawable.icon_paper_miku32));
      source.add(new ItemDecor(R.drawable.icon_paper_miku33));
      source.add(new ItemDecor(R.drawable.icon_paper_miku34));
      source.add(new ItemDecor(R.drawable.icon_paper_miku35));
    } else if (parent == R.string.paper_xiaoxin) {
      source.add(new ItemDecor(R.drawable.icon_paper_xin01));
      source.add(new ItemDecor(R.drawable.icon_paper_xin02));
      source.add(new ItemDecor(R.drawable.icon_paper_xing03));
      source.add(new ItemDecor(R.drawable.icon_paper_xing04));
      source.add(new ItemDecor(R.drawable.icon_paper_xing05));
      source.add(new ItemDecor(R.drawable.icon_paper_xing06));
      source.add(new ItemDecor(R.drawable.icon_paper_xing07));
      source.add(new ItemDecor(R.drawable.icon_paper_xing08));
      source.add(new ItemDecor(R.drawable.icon_paper_xing09));
      source.add(new ItemDecor(R.drawable.icon_paper_xing10));
      source.add(new ItemDecor(R.drawable.icon_paper_xing11));
      source.add(new ItemDecor(R.drawable.icon_paper_xing12));
      source.add(new ItemDecor(R.drawable.icon_paper_xing13));
      source.add(new ItemDecor(R.drawable.icon_paper_xing14));
      source.add(new ItemDecor(R.drawable.icon_paper_xing15));
      source.add(new ItemDecor(R.drawable.icon_paper_xing16));
      source.add(new ItemDecor(R.drawable.icon_paper_xing17));
      source.add(new ItemDecor(R.drawable.icon_paper_xing18));
      source.add(new ItemDecor(R.drawable.icon_paper_xing19));
      source.add(new ItemDecor(R.drawable.icon_paper_xing20));
      source.add(new ItemDecor(R.drawable.icon_paper_xing21));
      source.add(new ItemDecor(R.drawable.icon_paper_xing22));
      source.add(new ItemDecor(R.drawable.icon_paper_xing23));
      source.add(new ItemDecor(R.drawable.icon_paper_xing24));
      source.add(new ItemDecor(R.drawable.icon_paper_xing25));
      source.add(new ItemDecor(R.drawable.icon_paper_xing26));
      source.add(new ItemDecor(R.drawable.icon_paper_xing27));
      source.add(new ItemDecor(R.drawable.icon_paper_xing28));
      source.add(new ItemDecor(R.drawable.icon_paper_xing29));
      source.add(new ItemDecor(R.drawable.icon_paper_xing30));
      source.add(new ItemDecor(R.drawable.icon_paper_xing31));
      source.add(new ItemDecor(R.drawable.icon_paper_xing32));
      source.add(new ItemDecor(R.drawable.icon_paper_xing33));
      source.add(new ItemDecor(R.drawable.icon_paper_xing34));
      source.add(new ItemDecor(R.drawable.icon_paper_xing35));
      source.add(new ItemDecor(R.drawable.icon_paper_xing36));
      source.add(new ItemDecor(R.drawable.icon_paper_xing37));
      source.add(new ItemDecor(R.drawable.icon_paper_xing38));
      source.add(new ItemDecor(R.drawable.icon_paper_xing39));
      source.add(new ItemDecor(R.drawable.icon_paper_xing40));
      source.add(new ItemDecor(R.drawable.icon_paper_xing41));
      source.add(new ItemDecor(R.drawable.icon_paper_xing42));
      source.add(new ItemDecor(R.drawable.icon_paper_xing43));
      source.add(new ItemDecor(R.drawable.icon_paper_xing44));
      source.add(new ItemDecor(R.drawable.icon_paper_xing45));
      source.add(new ItemDecor(R.drawable.icon_paper_xing46));
      source.add(new ItemDecor(R.drawable.icon_paper_xing47));
      source.add(new ItemDecor(R.drawable.icon_paper_xing48));
      source.add(new ItemDecor(R.drawable.icon_paper_xing49));
      source.add(new ItemDecor(R.drawable.icon_paper_xing50));
    } else if (parent == R.string.paper_yizhuang) {
      source.add(new ItemDecor(R.drawable.icon_paper_yiz01));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz02));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz03));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz04));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz05));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz06));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz07));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz08));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz09));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz10));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz11));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz12));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz13));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz14));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz15));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz16));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz17));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz18));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz19));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz20));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz21));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz22));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz23));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz24));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz25));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz26));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz27));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz28));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz29));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz30));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz31));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz32));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz33));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz34));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz35));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz36));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz37));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz38));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz39));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz40));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz41));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz42));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz43));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz44));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz45));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz46));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz47));
      source.add(new ItemDecor(R.drawable.icon_paper_yiz48));
    } else if (parent == R.string.paper_humian) {
      source.add(new ItemDecor(R.drawable.icon_paper_ew01));
      source.add(new ItemDecor(R.drawable.icon_paper_ew02));
      source.add(new ItemDecor(R.drawable.icon_paper_ew03));
      source.add(new ItemDecor(R.drawable.icon_paper_ew04));
      source.add(new ItemDecor(R.drawable.icon_paper_ew05));
      source.add(new ItemDecor(R.drawable.icon_paper_ew06));
      source.add(new ItemDecor(R.drawable.icon_paper_ew07));
      source.add(new ItemDecor(R.drawable.icon_paper_ew08));
      source.add(new ItemDecor(R.drawable.icon_paper_ew09));
      source.add(new ItemDecor(R.drawable.icon_paper_ew10));
      source.add(new ItemDecor(R.drawable.icon_paper_ew11));
      source.add(new ItemDecor(R.drawable.icon_paper_ew12));
    }
    // Empty when parent matched none of the six branches.
    return source;
  }

  /**
   * Counterpart of getSourceOX(String) for the COMIC folder: lists the top-level files of the
   * named subfolder as path items and skips subfolders. parent is appended to the COMIC path
   * string with no separator added here.
   */
  public List<ItemDecor> getSourceER(String parent) {
    List<ItemDecor> source = new ArrayList<ItemDecor>();
    File dirFile =
        new File(SolletorApplication.cache()
            .getDownload(CacheStore.CacheDir.COMIC.path + parent));
    // exists and isDirectory are checked before listFiles, so a missing set, or a plain file with
    // that name, yields an empty list instead of being listed.
    if (dirFile.exists() && dirFile.isDirectory()) {
      for (File subFile : dirFile.listFiles()) {
        if (!subFile.isDirectory()) {
          source.add(new ItemDecor(subFile.getAbsolutePath()));
        }
      }
    }
    return source;
  }

}
