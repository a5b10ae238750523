/*
 * Input filter for text fields that replaces a character with '_' when it is a surrogate or other
 * symbol. When a locale list is given, it also does so when the character is Korean, Japanese,
 * Chinese or Cyrillic and that language is not in the list. It upper-cases everything when the
 * input type asks for capital characters. filter returns null when nothing changed, which tells
 * the framework to keep the input as typed.
 */
package com.belrebex.framework;

import android.os.LocaleList;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class LocaleInputFilter implements InputFilter
{
    public final boolean allCaps;
    public final ArrayList<String> languages;

    /**
     * Without a locale list no script check is made; only symbols and case are handled.
     */
    public LocaleInputFilter(int flags)
    {
        // Only the cap-characters bit of the input type flags counts; the other flags are ignored.
        this.allCaps = (flags & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0;
        this.languages = null;
    }

    public LocaleInputFilter(int flags, LocaleList locales)
    {
        this.allCaps = (flags & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0;

        if(locales != null && !locales.isEmpty())
        {
            languages = new ArrayList(locales.size());

            for(int i = 0; i < locales.size(); ++i)
            {
                // Only language codes are compared, so a locale's country or script makes no
                // difference.
                this.languages.add(locales.get(i).getLanguage());
            }
        }
        else
        {
            this.languages = null;
        }
    }

    @Override
    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend)
    {
        final StringBuilder builder = new StringBuilder(end - start);

        boolean modified = false;

        // Each source character yields exactly one output character; for example, an emoji typed
        // as a surrogate pair becomes two '_'.
        for(int i = start; i < end; ++i)
        {
            char c = source.charAt(i);
            int type = Character.getType(c);

            // Surrogates and other symbols such as emoji are replaced
            if((type == Character.SURROGATE) || (type == Character.OTHER_SYMBOL))
            {
                c = '_';
                modified = true;
            }
            else if(languages != null)
            {
                String locale = null;
                Character.UnicodeBlock block = Character.UnicodeBlock.of(c);

                // Best guess of the language from the character's Unicode block
                if(block != null)
                {
                    final String blockName = block.toString();

                    if(blockName.startsWith("HANGUL"))
                    {
                        locale = Locale.KOREAN.getLanguage();
                    }
                    else if((block == Character.UnicodeBlock.HIRAGANA) || (block == Character.UnicodeBlock.KATAKANA) || (block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS))
                    {
                        locale = Locale.JAPANESE.getLanguage();
                    }
                    else if(blockName.startsWith("CJK_"))
                    {
                        locale = Locale.CHINESE.getLanguage();
                    }
                    else if(blockName.startsWith("CYRILLIC"))
                    {
                        // Every Cyrillic letter maps to "ru", so it passes only when Russian is
                        // among the languages.
                        locale = "ru";
                    }

                    if((locale != null) && !languages.contains(locale))
                    {
                        modified = true;
                        c = '_';
                    }
                }
            }

            if(allCaps)
            {
                // Upper-casing marks the text modified even for characters already in upper case,
                // so with allCaps set, filter never returns null.
                c = Character.toUpperCase(c);
                modified = true;
            }

            builder.append(c);
        }

        if(modified && (source instanceof Spanned))
        {
            // Keep the source's spans on the filtered text
            SpannableString result = new SpannableString(builder);

            // The source range start..end maps onto result from 0, because exactly one char is
            // appended per source char.
            TextUtils.copySpansFrom((Spanned) source, start, end, null, result, 0);

            return result;
        }

        return modified ? builder : null;
    }
}
