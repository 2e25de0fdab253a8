/*
 * Maps a generation number to its Korean region label and lists the eighteen type identifiers as
 * an unmodifiable list.
 */
package local.irochionline;

import java.util.List;

public final class DexFilters {
  private DexFilters() {}

  private static final String[] REGIONS = {
    "", "관동", "성도", "호연", "신오", "하나", "칼로스", "알로라", "가라르", "팔데아"
  };
  /**
   * Index 0 is a blank placeholder, so this is 10 − 1 = 9 real regions.
   */
  public static final int REGION_COUNT = REGIONS.length - 1;

  public static String region(int generation) {
    // Out-of-range input such as 0 or 10 becomes the number plus "세대", e.g. "10세대".
    return generation > 0 && generation < REGIONS.length ? REGIONS[generation] : generation + "세대";
  }

  public static final List<String> TYPES = List.of(
    "normal", "fire", "water", "electric", "grass", "ice", "fighting", "poison", "ground",
    "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"
  );
}
