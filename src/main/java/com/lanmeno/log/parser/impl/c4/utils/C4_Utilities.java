/*
 * Splits a line into words on spaces, with each ':' as a word of its own, and counts words by the
 * same rules without building them. splitWords fills one static WordsList, a growable array of
 * CharSequence, and returns that same object on each call.
 */
package com.lanmeno.log.parser.impl.c4.utils;

public final class C4_Utilities
{
  private C4_Utilities()
  {
  }

  /**
   * clear only resets size, and get reads the array directly, so indices at or past size() may
   * still hold words from an earlier split.
   */
  public static class WordsList
  {
    private CharSequence words[];
    private int size;
    private int limit;

    public WordsList(int initialLimit)
    {
      limit = initialLimit;
      words = new CharSequence[limit];
      size = 0;
    }

    public void clear()
    {
      size = 0;
    }

    public int size()
    {
      return size;
    }

    public CharSequence get(int idx)
    {
      return words[idx];
    }

    /**
     * The array doubles when full, so 100 slots grow to 200 on the 101st word. An initial limit of
     * 0 cannot grow this way.
     */
    public void add(CharSequence word)
    {
      if (size == limit)
      {
        limit *= 2;
        CharSequence new_words[] = new CharSequence[limit];
        System.arraycopy(words, 0, new_words, 0, size);
        words = new_words;
      }

      words[size++] = word;
    }
  }

  /**
   * This list is shared by all callers: each splitWords call clears and refills it, so a returned
   * list is valid only until the next call from any thread.
   */
  private static final WordsList words = new WordsList(100);

  public static WordsList splitWords(CharSequence string)
  {
    int word_start = 0;
    boolean inWord = false;

    words.clear();

    // For example, "a:b  c" yields "a", ":", "b", "c". Runs of spaces yield no empty words, and
    // each word is a subSequence of the input.
    for (int i = 0; i < string.length(); i++)
    {
      char c = string.charAt(i);

      switch (c)
      {
        case ' ':
          if (inWord)
          {
            words.add(string.subSequence(word_start, i));
            inWord = false;
          }
          break;

        // each `:` ends the current word and is added as a word of its own
        case ':':
          if (inWord)
          {
            words.add(string.subSequence(word_start, i));
          }

          words.add(":");
          inWord = false;
          word_start = i + 1;
          break;

        default:
          if (!inWord)
          {
            inWord = true;
            word_start = i;
          }
          break;
      }
    }

    if (inWord)
    {
      words.add(string.subSequence(word_start, string.length()));
    }

    return words;
  }

  /**
   * Returns the size splitWords would reach for the same input, e.g. 4 for "a:b  c", without
   * touching the shared list.
   */
  public static int countWords(CharSequence string)
  {
    int count = 0;

    boolean inWord = false;

    for (int i = 0; i < string.length(); i++)
    {
      char c = string.charAt(i);

      switch (c)
      {
        case ' ':
          inWord = false;
          break;

        case ':':
          inWord = false;
          count++;
          break;

        default:
          if (!inWord)
          {
            inWord = true;
            count++;
          }
          break;
      }
    }

    return count;
  }

}//class C4_Utilities
