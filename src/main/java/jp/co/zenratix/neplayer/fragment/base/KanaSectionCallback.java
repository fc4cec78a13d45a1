/*
 * Maps each list entry's name to an index section for a SectionCursorAdapter. getSection passes
 * the first character through KanaUtil.keyMapping and folds hiragana onto the head of its row with
 * sHeaderMap. It keeps the result only if that character is in the locale's header pattern;
 * otherwise it returns the shared other-section name. getSectionOrderList returns the header
 * pattern as strings, with the other-section name last. That list is built once and cached until
 * setOtherSectionName changes the name.
 */
package jp.co.zenratix.neplayer.fragment.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;
import jp.co.zenratix.neplayer.util.KanaUtil;

/**
 * 日本語のセクションを提供するクラス
 *
 */
public abstract class KanaSectionCallback implements SectionCursorAdapter.ISectionCallback 
{

  /**
   * セクションのパターン
   */
  private static final char[] sHeaderPatternJP = {
    'あ', 'か', 'さ', 'た', 'な',
    'は', 'ま', 'や', 'ら', 'わ',
    'ん', 'A', 'B', 'C', 'D',
    'E', 'F', 'G', 'H', 'I',
    'J', 'K', 'L', 'M', 'N',
    'O', 'P', 'Q', 'R', 'S',
    'T', 'U', 'V', 'W', 'X',
    'Y', 'Z', '0', '1', '2',
    '3', '4', '5', '6', '7',
    '8', '9',};

  /**
   * セクションのパターン（日本語以外の環境）
   */
  private static final char[] sHeaderPatternGlobal = {
    'A', 'B', 'C', 'D', 'E',
    'F', 'G', 'H', 'I', 'J',
    'K', 'L', 'M', 'N', 'O',
    'P', 'Q', 'R', 'S', 'T',
    'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2',
    '3', '4', '5', '6', '7',
    '8', '9',};

  /**
   * Static, so all instances share one other-section name; change it through setOtherSectionName
   * so the cached order list is rebuilt.
   */
  public static String sOtherPattern = "";
  
  /**
   * 各行の文字を行の先頭文字に変換するためのMap
   */
  private static Map<Character, Character> sHeaderMap = new HashMap<Character, Character>() {
	private static final long serialVersionUID = 1L;
	
	{
      put( 'あ', 'あ' );		//あ行
      put( 'い', 'あ' );
      put( 'う', 'あ' );
      put( 'え', 'あ' );
      put( 'お', 'あ' );

      put( 'か', 'か' );		//か行
      put( 'き', 'か' );
      put( 'く', 'か' );
      put( 'け', 'か' );
      put( 'こ', 'か' );

      put( 'さ', 'さ' );		//さ行
      put( 'し', 'さ' );
      put( 'す', 'さ' );
      put( 'せ', 'さ' );
      put( 'そ', 'さ' );

      put( 'た', 'た' );		//た行
      put( 'ち', 'た' );
      put( 'つ', 'た' );
      put( 'て', 'た' );
      put( 'と', 'た' );

      put( 'な', 'な' );		//な行
      put( 'に', 'な' );
      put( 'ぬ', 'な' );
      put( 'ね', 'な' );
      put( 'の', 'な' );

      put( 'は', 'は' );		//は行
      put( 'ひ', 'は' );
      put( 'ふ', 'は' );
      put( 'へ', 'は' );
      put( 'ほ', 'は' );
      
      put( 'ま', 'ま' );		//ま行
      put( 'み', 'ま' );
      put( 'む', 'ま' );
      put( 'め', 'ま' );
      put( 'も', 'ま' );

      put( 'や', 'や' );		//や行
      put( 'ゆ', 'や' );
      put( 'よ', 'や' );
      
      put( 'ら', 'ら' );		//ら行
      put( 'り', 'ら' );
      put( 'る', 'ら' );
      put( 'れ', 'ら' );
      put( 'ろ', 'ら' );

      put( 'わ', 'わ' );		//わ行
      
      put( 'ん', 'ん' );		//ん行
    }
  };

  /**
   * Lazily built order list, shared by all instances and reset to null when the other-section name
   * changes.
   */
  private static List<String> smOrderMap;

  /**
   * ロケールに応じたセクションのパターンを取得する
   *
   * @return
   */
  public static char[] getHeaderSection() {
    Locale locale = Locale.getDefault();
    // Locale.JAPAN is ja_JP and Locale.JAPANESE is plain ja; other Japanese locales, such as one
    // with a different region, get the global pattern without kana headers.
    if( locale.equals( Locale.JAPAN ) || locale.equals( Locale.JAPANESE ) ) {
      return sHeaderPatternJP;
    }
    return sHeaderPatternGlobal;
  }

  /**
   * セクションの順番リストを取得する
   *
   * @return
   */
  private synchronized static List<String> getOrderList() {
    if (smOrderMap != null) {
      return smOrderMap;
    }

    smOrderMap = new ArrayList<String>();
    final char[] header = getHeaderSection();
    for (final char c : header) {
      smOrderMap.add(Character.toString(c));
    }
    smOrderMap.add( sOtherPattern );
    return smOrderMap;
  }
  
  /**
   * その他のセクションが登場するときに
   * 使用する名前
   * 
   * @param other
   */
  public static void setOtherSectionName( String other ) {
	  if( !sOtherPattern.equals( other ) ) {
		  // The cached list contains the old name, so it is discarded only when the new name
		  // differs.
		  smOrderMap = null;
	  }
	  sOtherPattern = other;
  }

  /**
   * 取得した文字列から適切な文字列へ変換する
   */
  @Override
  public String getSection(String name) {

	// An exact <unknown> name goes to the other section before any character mapping.
	if( "<unknown>".equals( name ) ) {
		// <unknown>はその他に振り分ける
		return sOtherPattern;
	}
	  		  		  
    if (name != null && name.length() > 0) {
      char keyHead =
          KanaUtil.keyMapping(name.charAt(0));
      Character headerMap = sHeaderMap.get(keyHead);
      // Example: if keyMapping yields き, the map turns it into か. Characters with no map entry,
      // such as Latin letters and digits, pass through unchanged.
      if (headerMap != null) {
        keyHead = headerMap.charValue();
      }

      // Under a non-Japanese locale the kana heads are not in the pattern, so a kana name lands in
      // the other section; null and empty names also end there.
      if( hasPattern(keyHead) ) {
        return Character.toString(keyHead);
      }
      return sOtherPattern;
    }
    return sOtherPattern;
  }

  @Override
  public List<String> getSectionOrderList() {
    return getOrderList();
  }

  /**
   * Headerに対応する文字があるかを取得
   * @param c
   * @return
   */
  public boolean hasPattern(char c) {
    final char[] header = getHeaderSection();
    for (char e : header) {
      if (e == c) {
        return true;
      }
    }
    return false;
  }
}
