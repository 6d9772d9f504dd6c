/*
 * Stateless static helpers: small wrappers that put values into maps, append to a StringBuilder or
 * forward to a holder in a fixed order, plus lookups that turn a 1-based integer code into a name,
 * a long or a boolean. Nothing is shared between methods, so each can be called on its own and in
 * any order. Most lookups throw NullPointerException for a code outside their range, while
 * getConstraintName returns a fallback string instead.
 */
package app.bridge;

import androidx.compose.ui.node.c_2$a_2$a;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import store.LongStore;

public final class BridgeUtils {

  /**
   * Stores value, boxed to Long, under key and returns result, which has nothing to do with what
   * was stored; the map's own put result is dropped.
   */
  public static Long putAndReturn(long value, LongStore.Table map, Long key, long result){
    map.put(key, value);
    return result;
  }

  /**
   * The returned string is the whole builder, so any text already in sb comes before the label.
   */
  public static String appendViewName(RecyclerView view, StringBuilder sb){
    sb.append(view.exceptionLabel());
    return sb.toString();
  }

  public static StringBuilder charToBuilder(char c){
    return new StringBuilder().append(c);
  }

  /**
   * Each key receives the number passed just before it: k0 gets aIn, k1 gets a0, k2 gets a1 and k3
   * gets a2. Values are boxed to Integer, and a repeated key keeps the later value, so k0 equal to
   * k3 leaves a2 there.
   */
  public static void putFourEntries(int aIn, HashMap map, String k0, int a0, String k1, int a1, String k2, int a2, String k3){
    map.put(k0, aIn);
    map.put(k1, a0);
    map.put(k2, a1);
    map.put(k3, a2);
  }

  /**
   * Records value on the holder first, then applies viewType with item, always in that order on
   * the same holder.
   */
  public static void bindItem(int value, composition.NodeComposer holder, int viewType, c_2$a_2$a item){
    holder.recordKey(value);
    holder.applyKey(viewType, item);
  }

  /**
   * For a = "x", sep = ':' and b = "y" this appends "x:y".
   */
  public static void appendWithChar(StringBuilder sb, String a, char sep, String b){
    sb.append(a);
    sb.append(sep);
    sb.append(b);
  }

  public static void appendFourStrings(StringBuilder sb, String s0, String s1, String s2, String s3){
    sb.append(s0);
    sb.append(s1);
    sb.append(s2);
    sb.append(s3);
  }

  /**
   * Delegates to Ordinals.values with a count of 8, so the array comes from there.
   */
  public static int[] newIntArrayEight(){
    return ordinals.Ordinals.values(8);
  }

  public static int[] newIntArrayEleven(){
    return ordinals.Ordinals.values(11);
  }

  /**
   * Codes 18 to 25 and 44 to 48 return true, codes 1 to 17 and 26 to 43 return false, and any
   * other value, including 0 and negatives, throws NullPointerException.
   */
  public static boolean isEnabledCode(int code){
    switch (code){
      case 1: return false;
      case 2: return false;
      case 3: return false;
      case 4: return false;
      case 5: return false;
      case 6: return false;
      case 7: return false;
      case 8: return false;
      case 9: return false;
      case 10: return false;
      case 11: return false;
      case 12: return false;
      case 13: return false;
      case 14: return false;
      case 15: return false;
      case 16: return false;
      case 17: return false;
      case 18: return true;
      case 19: return true;
      case 20: return true;
      case 21: return true;
      case 22: return true;
      case 23: return true;
      case 24: return true;
      case 25: return true;
      case 26: return false;
      case 27: return false;
      case 28: return false;
      case 29: return false;
      case 30: return false;
      case 31: return false;
      case 32: return false;
      case 33: return false;
      case 34: return false;
      case 35: return false;
      case 36: return false;
      case 37: return false;
      case 38: return false;
      case 39: return false;
      case 40: return false;
      case 41: return false;
      case 42: return false;
      case 43: return false;
      case 44: return true;
      case 45: return true;
      case 46: return true;
      case 47: return true;
      case 48: return true;
      default: throw new NullPointerException();
    }
  }

  /**
   * Codes are 1-based: subtracting one maps 1 to portraitUp through 4 to landscapeRight, so 3
   * becomes index 2 and gives landscapeLeft; any other value throws NullPointerException.
   */
  public static String getOrientationName(int orientation){
    switch (orientation - 1){
      case 0: return "DeviceOrientation.portraitUp";
      case 1: return "DeviceOrientation.portraitDown";
      case 2: return "DeviceOrientation.landscapeLeft";
      case 3: return "DeviceOrientation.landscapeRight";
      default: throw new NullPointerException();
    }
  }

  /**
   * Uses the same 1-based scheme over eleven names, where 1 is text and 11 is none; 5 becomes
   * index 4 and gives TextInputType.number, and values outside 1 to 11 throw.
   */
  public static String getTextInputTypeName(int name){
    switch (name - 1){
      case 0: return "TextInputType.text";
      case 1: return "TextInputType.datetime";
      case 2: return "TextInputType.name";
      case 3: return "TextInputType.address";
      case 4: return "TextInputType.number";
      case 5: return "TextInputType.phone";
      case 6: return "TextInputType.multiline";
      case 7: return "TextInputType.emailAddress";
      case 8: return "TextInputType.url";
      case 9: return "TextInputType.visiblePassword";
      case 10: return "TextInputType.none";
      default: throw new NullPointerException();
    }
  }

  /**
   * Returns x - 1 for x from 1 to 3, so 2 gives 1L; any other x throws NullPointerException.
   */
  public static long toLongValue(int x){
    switch (x - 1){
      case 0: return 0L;
      case 1: return 1L;
      case 2: return 2L;
      default: throw new NullPointerException();
    }
  }

  /**
   * Shifts value by scale, multiplies by factor, then adds offset: value 5, scale 2, factor 3 and
   * offset 1 give (5 - 2) * 3 + 1 = 10.
   */
  public static float scaleOffset(float value, float scale, float factor, float offset){
    return (value - scale) * factor + offset;
  }

  /**
   * Boolean.hashCode gives 1231 for true and 1237 for false, so true with seed 0 and factor 31
   * yields 1231 * 31 = 38161; larger products wrap around in int arithmetic.
   */
  public static int hashCombine(boolean flag, int seed, int factor){
    return (Boolean.hashCode(flag) + seed) * factor;
  }

  /**
   * Unlike the other lookups, a value outside 1 to 8 returns the four-letter string "null" instead
   * of throwing, so both 0 and 9 give "null".
   */
  public static String getConstraintName(int val){
    switch (val - 1){
      case 0: return "UNKNOWN";
      case 1: return "HORIZONTAL_DIMENSION";
      case 2: return "VERTICAL_DIMENSION";
      case 3: return "LEFT";
      case 4: return "RIGHT";
      case 5: return "TOP";
      case 6: return "BOTTOM";
      case 7: return "BASELINE";
      default: return "null";
    }
  }
}
