/*
 * Builds a random three-part name by drawing one entry from each of three fixed tables and joining
 * them in the order first, middle, last. Each draw is independent and uses AndEngine's
 * MathUtils.random, so nothing is remembered between calls and the same name can come out more
 * than once. The static getRandomName needs no instance, and the lazily created singleton's only
 * field is a reference to the base activity taken when it is built.
 */
package com.welmelor.bigRpg2;

import com.welmelor.lib.YoActivity;

import org.anddev.andengine.util.MathUtils;

public final class NameCreator
{

  /**
   * Shared instance, null until the first getInstance call.
   */
  static NameCreator instance;

  /**
   * Read once, when the singleton is constructed, from YoActivity's base activity.
   */
  YoActivity mBase = YoActivity.getBaseActivity();

  /**
   * Private so that instances come only from getInstance.
   */
  private NameCreator()
  {
  }

  public static NameCreator getInstance()
  {
    // Lazy creation: the first call builds the instance and every later call returns that same
    // object.
    if (instance == null)
    {
      instance = new NameCreator();
    }
    return instance;
  }

  /**
   * Returns first + middle + last, where the first part has two to four characters, the middle
   * zero or one, and the last one or two, so a name is three to seven characters long. The three
   * tables hold 71, 73 and 72 entries, which gives 71 × 73 × 72 = 373,176 draw combinations,
   * though there are fewer distinct strings because some entries repeat. Example: draws 3, 1 and
   * 44 give "真田" + "信" + "太郎" = "真田信太郎".
   */
  public static String getRandomName()
  {
    // Each part starts empty, so a draw that no case matches leaves that part out of the result
    // instead of adding the text "null".
    String first = "";
    String last = "";
    String middle = "";
    // First-part table: the bounds 0 and 70 line up with case labels 0 through 70, one entry for
    // each value.
    switch (MathUtils.random(0, 70))
    {
      case 0:
        first = "織田";
        break;
      case 1:
        first = "德川";
        break;
      case 2:
        first = "大友";
        break;
      case 3:
        first = "真田";
        break;
      case 4:
        first = "武田";
        break;
      case 5:
        first = "上杉";
        break;
      case 6:
        first = "服部";
        break;
      case 7:
        first = "明智";
        break;
      case 8:
        first = "豐臣";
        break;
      case 9:
        first = "蛤蟆";
        break;
      case 10:
        first = "小山田";
        break;
      case 11:
        first = "高阪";
        break;
      case 12:
        first = "北條";
        break;
      case 13:
        first = "風魔";
        break;
      case 14:
        first = "今川";
        break;
      case 15:
        first = "井伊";
        break;
      case 16:
        first = "本多";
        break;
      case 17:
        first = "酒井";
        break;
      case 18:
        first = "小早川";
        break;
      case 19:
        first = "宮本";
        break;
      case 20:
        first = "佐佐木";
        break;
      case 21:
        first = "本願寺";
        break;
      case 22:
        first = "朝倉";
        break;
      case 23:
        first = "村上";
        break;
      case 24:
        first = "小笠原";
        break;
      case 25:
        // This is the only four-character first part; every other entry has two or three
        // characters.
        first = "長宗我部";
        break;
      case 26:
        first = "結城";
        break;
      case 27:
        first = "三好";
        break;
      case 28:
        first = "鈴木";
        break;
      case 29:
        first = "加藤";
        break;
      case 30:
        first = "伊達";
        break;
      case 31:
        first = "宇都宮";
        break;
      case 32:
        first = "相馬";
        break;
      case 33:
        first = "毛利";
        break;
      case 34:
        first = "島津";
        break;
      case 35:
        first = "立花";
        break;
      case 36:
        first = "高橋";
        break;
      case 37:
        first = "片倉";
        break;
      case 38:
        first = "宇喜多";
        break;
      case 39:
        first = "鍋島";
        break;
      case 40:
        first = "一條";
        break;
      case 41:
        first = "本間";
        break;
      case 42:
        first = "黑崎";
        break;
      case 43:
        first = "浦島";
        break;
      case 44:
        first = "山內";
        break;
      case 45:
        first = "九鬼";
        break;
      case 46:
        first = "石川";
        break;
      case 47:
        first = "直江";
        break;
      case 48:
        first = "猿飛";
        break;
      case 49:
        first = "朝比奈";
        break;
      case 50:
        first = "春野";
        break;
      case 51:
        first = "壬生";
        break;
      case 52:
        first = "宇智波";
        break;
      case 53:
        first = "犬冢";
        break;
      case 54:
        first = "日向";
        break;
      case 55:
        first = "油女";
        break;
      case 56:
        first = "越前";
        break;
      case 57:
        first = "桃城";
        break;
      case 58:
        first = "海堂";
        break;
      case 59:
        first = "不二";
        break;
      case 60:
        first = "手塚";
        break;
      case 61:
        first = "菊丸";
        break;
      case 62:
        // This is the same string as case 60, so that first part comes up with probability 2/71
        // rather than 1/71.
        first = "手塚";
        break;
      case 63:
        first = "龍崎";
        break;
      case 64:
        first = "小阪田";
        break;
      case 65:
        first = "柳生";
        break;
      case 66:
        first = "伊武";
        break;
      case 67:
        first = "甲斐";
        break;
      case 68:
        first = "不知火";
        break;
      case 69:
        first = "石田";
        break;
      case 70:
        first = "鬼塚";
        break;
      // Reached only if the draw falls outside 0..70, and the first part then stays empty.
      default:
        break;
    }

    // The middle table spans 0..72, one more value than either of the other two tables.
    switch (MathUtils.random(0, 72))
    {
      case 0:
        // Case 0 leaves the middle empty, so about 1 draw in 73 yields just first + last.
        middle = "";
        break;
      case 1:
        middle = "信";
        break;
      case 2:
        middle = "藤";
        break;
      case 3:
        middle = "種";
        break;
      case 4:
        middle = "貴";
        break;
      case 5:
        middle = "義";
        break;
      case 6:
        middle = "政";
        break;
      case 7:
        middle = "輝";
        break;
      case 8:
        middle = "晴";
        break;
      case 9:
        middle = "長";
        break;
      case 10:
        middle = "元";
        break;
      case 11:
        middle = "康";
        break;
      case 12:
        middle = "成";
        break;
      case 13:
        middle = "家";
        break;
      case 14:
        middle = "正";
        break;
      case 15:
        middle = "直";
        break;
      case 16:
        middle = "景";
        break;
      case 17:
        middle = "隆";
        break;
      case 18:
        middle = "忠";
        break;
      case 19:
        middle = "勝";
        break;
      case 20:
        middle = "盛";
        break;
      case 21:
        middle = "利";
        break;
      case 22:
        middle = "氏";
        break;
      case 23:
        middle = "秀";
        break;
      case 24:
        middle = "定";
        break;
      case 25:
        middle = "一";
        break;
      case 26:
        middle = "二";
        break;
      case 27:
        middle = "三";
        break;
      case 28:
        middle = "幸";
        break;
      case 29:
        middle = "治";
        break;
      case 30:
        middle = "吉";
        break;
      case 31:
        middle = "基";
        break;
      case 32:
        middle = "統";
        break;
      case 33:
        middle = "綱";
        break;
      case 34:
        middle = "光";
        break;
      case 35:
        middle = "虎";
        break;
      case 36:
        middle = "慶";
        break;
      case 37:
        middle = "久";
        break;
      case 38:
        middle = "宗";
        break;
      case 39:
        middle = "茂";
        break;
      case 40:
        middle = "重";
        break;
      case 41:
        middle = "惠";
        break;
      case 42:
        middle = "謙";
        break;
      case 43:
        middle = "清";
        break;
      case 44:
        middle = "安";
        break;
      case 45:
        middle = "照";
        break;
      case 46:
        middle = "弘";
        break;
      case 47:
        middle = "龍";
        break;
      case 48:
        middle = "佐";
        break;
      case 49:
        middle = "高";
        break;
      case 50:
        middle = "英";
        break;
      case 51:
        middle = "鹿";
        break;
      case 52:
        middle = "井";
        break;
      case 53:
        middle = "海";
        break;
      case 54:
        middle = "哲";
        break;
      case 55:
        middle = "志";
        break;
      case 56:
        middle = "童";
        break;
      case 57:
        middle = "次";
        break;
      case 58:
        middle = "文";
        break;
      case 59:
        middle = "小";
        break;
      case 60:
        middle = "大";
        break;
      case 61:
        middle = "千";
        break;
      case 62:
        middle = "金";
        break;
      case 63:
        middle = "深";
        break;
      case 64:
        middle = "雅";
        break;
      case 65:
        middle = "京";
        break;
      case 66:
        middle = "呂";
        break;
      case 67:
        middle = "弦";
        break;
      case 68:
        // This is the same character as case 19, and case 69 repeats case 16, so each of those two
        // middle characters has probability 2/73.
        middle = "勝";
        break;
      case 69:
        middle = "景";
        break;
      case 70:
        middle = "國";
        break;
      case 71:
        middle = "左";
        break;
      case 72:
        middle = "右";
        break;
      // Outside 0..72 the middle stays empty, just as it does for case 0.
      default:
        break;
    }

    // The last table spans 0..71; entries 43, 44, 56, 57, 62 to 65 and 71 have two characters and
    // the rest have one.
    switch (MathUtils.random(0, 71))
    {
      case 0:
        last = "長";
        break;
      case 1:
        last = "昭";
        break;
      case 2:
        last = "益";
        break;
      case 3:
        last = "次";
        break;
      case 4:
        last = "繼";
        break;
      case 5:
        last = "就";
        break;
      case 6:
        last = "有";
        break;
      case 7:
        last = "鄉";
        break;
      case 8:
        last = "鏡";
        break;
      case 9:
        last = "鷹";
        break;
      case 10:
        last = "季";
        break;
      case 11:
        last = "豐";
        break;
      case 12:
        last = "春";
        break;
      case 13:
        last = "續";
        break;
      case 14:
        last = "運";
        break;
      case 15:
        last = "純";
        break;
      case 16:
        last = "俊";
        break;
      case 17:
        last = "朗";
        break;
      case 18:
        last = "義";
        break;
      case 19:
        last = "輝";
        break;
      case 20:
        last = "政";
        break;
      case 21:
        last = "晴";
        break;
      case 22:
        last = "元";
        break;
      case 23:
        last = "康";
        break;
      case 24:
        last = "成";
        break;
      case 25:
        last = "家";
        break;
      case 26:
        last = "正";
        break;
      case 27:
        last = "直";
        break;
      case 28:
        last = "忠";
        break;
      case 29:
        last = "勝";
        break;
      case 30:
        last = "昌";
        break;
      case 31:
        last = "秀";
        break;
      case 32:
        last = "治";
        break;
      case 33:
        last = "基";
        break;
      case 34:
        last = "吉";
        break;
      case 35:
        last = "盛";
        break;
      case 36:
        last = "定";
        break;
      case 37:
        last = "統";
        break;
      case 38:
        last = "綱";
        break;
      case 39:
        last = "光";
        break;
      case 40:
        last = "虎";
        break;
      case 41:
        last = "慶";
        break;
      case 42:
        // This is the same character as case 3, so it is drawn with probability 2/72.
        last = "次";
        break;
      case 43:
        last = "次郎";
        break;
      case 44:
        last = "太郎";
        break;
      case 45:
        last = "茂";
        break;
      case 46:
        last = "信";
        break;
      case 47:
        last = "助";
        break;
      case 48:
        last = "空";
        break;
      case 49:
        last = "護";
        break;
      case 50:
        last = "介";
        break;
      case 51:
        last = "櫻";
        break;
      case 52:
        last = "田";
        break;
      case 53:
        last = "野";
        break;
      case 54:
        last = "牙";
        break;
      case 55:
        last = "也";
        break;
      case 56:
        last = "龍馬";
        break;
      case 57:
        last = "菜子";
        break;
      case 58:
        last = "武";
        break;
      case 59:
        last = "薰";
        break;
      case 60:
        last = "隆";
        break;
      case 61:
        last = "郎";
        break;
      case 62:
        last = "一郎";
        break;
      case 63:
        last = "二郎";
        break;
      case 64:
        last = "三郎";
        break;
      case 65:
        last = "九郎";
        break;
      case 66:
        last = "史";
        break;
      case 67:
        last = "乃";
        break;
      case 68:
        last = "士";
        break;
      case 69:
        last = "明";
        break;
      case 70:
        last = "太";
        break;
      case 71:
        last = "衛門";
        break;
      // Outside 0..71 the last part stays empty.
      default:
        break;
    }
    // The draws are independent, so the middle and last can be the same character; for example,
    // middle case 1 with last case 46 repeats that character twice in a row.
    return first + middle + last;
  }
}
