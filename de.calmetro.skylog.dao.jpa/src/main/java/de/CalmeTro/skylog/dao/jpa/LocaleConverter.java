package de.CalmeTro.skylog.dao.jpa;

import jakarta.persistence.AttributeConverter;

import java.util.Locale;

/**
 * Stores a {@link Locale} (language of a LanguageProficiency) as its language tag; named in META-INF/orm.xml.
 */
public class LocaleConverter implements AttributeConverter<Locale, String> {

    @Override
    public String convertToDatabaseColumn(final Locale locale) {
        // A null locale is stored as null; otherwise as its language tag, such as "de-CH".
        return locale == null ? null : locale.toLanguageTag();
    }

    @Override
    public Locale convertToEntityAttribute(final String tag) {
        // A null column gives a null locale; forLanguageTag reads back the tag written above.
        return tag == null ? null : Locale.forLanguageTag(tag);
    }
}
