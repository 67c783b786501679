package androidx.media2.exoplayer.external.extractor.mkv;

/** A {@code StringBuilder} utility class to concatenate strings into a presized builder. */
public final class StringConcatenator {

  /** Concatenates 3 strings by one single-line statement. */
  public static String concatenate(
      int initialLength, String prefix, String delimeter, String postfix) {
    // initialLength only presizes capacity; longer results still grow, a negative value throws,
    // and null parts append "null".
    return new StringBuilder(initialLength).append(prefix).append(delimeter).append(postfix).toString();
  }
}
