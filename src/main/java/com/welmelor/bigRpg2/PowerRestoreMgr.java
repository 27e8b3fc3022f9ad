/*
 * Restores the current character's power from real elapsed time, measured against a server clock.
 * checkPowerRestore fetches the server time, compares it with the "PowerTime" stored in that
 * character's save file, grants one power per 30 minutes up to the maximum, and reports the
 * outcome through ICheckRestoreHandler. savePowerTime later writes the current server time into
 * the same file. The save file and character id are shared fields set by checkPowerRestore, so it
 * has to run before savePowerTime, and once a valid time arrives each character is checked at most
 * once per process.
 */
package com.welmelor.bigRpg2;

import android.annotation.SuppressLint;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.lib.network.YoWebAccessor;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class PowerRestoreMgr
{

  static PowerRestoreMgr instance;

  public static PowerRestoreMgr getInstance()
  {
    if (instance == null)
    {
      instance = new PowerRestoreMgr();
    }
    return instance;
  }

  public interface ICheckRestoreHandler
  {

    public void onResume();

    public void onReset();

  }

  final String TAG = "PowerRestoreMgr";

  YoSaveFile mSaveFile;

  boolean mIsChecked = false;

  public ArrayList<Boolean> mIsCheckList = new ArrayList<Boolean>();

  ArrayList<Integer> mCounterTimes = new ArrayList<Integer>();

  public int mPassTime = 0;

  int mCharID = 0;

  String mOnPauseDateString = "";

  String mOnResumeDateString = "";

  private PowerRestoreMgr()
  {
    // Three slots, so getCharID must return 0, 1 or 2, or the list lookups throw.
    for (int i = 0; i < 3; i++)
    {
      mIsCheckList.add(false);
      mCounterTimes.add(0);
    }
  }

  public final void checkPowerRestore(final ICheckRestoreHandler handler)
  {
    mCharID = MainPlayer.getInstance().getCharID();
    mSaveFile = YoSaveManager.getInstance().getSaveFile("player" + mCharID);
    // This character was already restored in this process, so resume without another request.
    if (mIsCheckList.get(mCharID))
    {
      handler.onResume();
    }
    else
    {
      new YoWebAccessor("http://server.example/serverTime.html").getHTML(
          new YoWebAccessor.YoWebUpdateHandler()
          {
            @Override
            public final void onGetResult(String result)
            {
              // a valid response is '@' followed by the server time
              if (!result.startsWith("@"))
              {
                // No valid time came back, so resume without changing power and leave the
                // character unchecked so that the next call retries.
                handler.onResume();
              }
              else
              {
                result = result.substring(1, result.length());
                // With no stored time the server time itself is the default, so the pass time is 0
                // and nothing is added on the first check.
                String value = mSaveFile.getString("PowerTime", result);

                mPassTime = calcuPassTime(result, value);
                // Counts whole 30-minute steps: 95 minutes gives 3.
                int addValue = mPassTime / 30;
                if (MainPlayer.getInstance().mPower._getOriginalValue()
                    + addValue >= MainPlayer.getInstance().mMaxPower
                    ._getOriginalValue())
                {
                  // Reaching or passing the maximum sets power exactly to it instead of adding,
                  // then resumes; staying below it adds the amount and calls onReset.
                  MainPlayer.getInstance().setPower(
                      MainPlayer.getInstance().mMaxPower._getOriginalValue());
                  handler.onResume();
                }
                else
                {
                  MainPlayer.getInstance().modifyPower(addValue);
                  handler.onReset();
                }
                mIsChecked = true;
                mIsCheckList.set(mCharID, true);
              }
            }
          });
    }
  }

  public final void savePowerTime()
  {
    // Writes into mSaveFile as set by the last checkPowerRestore; a reply without '@' leaves the
    // stored time unchanged.
    new YoWebAccessor("http://server.example/serverTime.html").getHTML(
        new YoWebAccessor.YoWebUpdateHandler()
        {
          @Override
          public final void onGetResult(String result)
          {
            if (result.startsWith("@"))
            {
              result = result.substring(1, result.length());
              mSaveFile.setString("PowerTime", result);
              mSaveFile.save();
            }
          }
        });
  }

  /**
   * Minutes passed from date2 to date1; both inputs are
   * "yyyy-MM-dd HH:mm:ss" strings.
   */
  @SuppressLint("SimpleDateFormat")
  public static int calcuPassTime(String date1, String date2)
  {
    // If either string is empty there is nothing to compare, so the result is 0.
    if (date2.equals("") || date1.equals(""))
    {
      return 0;
    }
    // Colons become semicolons in both inputs to match the pattern below.
    date2 = date2.replace(":", ";");
    date1 = date1.replace(":", ";");
    SimpleDateFormat myFormatter = new SimpleDateFormat(
        "yyyy-MM-dd HH;mm;ss");
    long day = 0;
    long hour = 0;
    long min = 0;
    int passTime = 0;
    try
    {
      Date date_1 = myFormatter.parse(date1);
      Date date_2 = myFormatter.parse(date2);
      long diff = date_1.getTime() - date_2.getTime();
      day = diff / (24 * 60 * 60 * 1000);
      hour = (diff / (60 * 60 * 1000)) - day * 24;
      min = diff / (60 * 1000) - day * 24 * 60 - hour * 60;
      // Putting the parts back together equals diff / 60000 truncated toward zero: 90,059,000 ms
      // gives day 1, hour 1 and min 0, so 1500. A date2 later than date1 gives a negative count.
      passTime = (int) day * 24 * 60 + (int) hour * 60 + (int) min;
    }
    catch (Exception e)
    {
    }

    // A parse failure leaves passTime at 0.
    return passTime;
  }
}
