/*
 * Static lookups of localized text from the de.CalmeTro.fly.Messages resource bundle, loaded once
 * when the class initializes. Gender, boolean, rating type and launch method values are turned
 * into message keys, and parsing goes back by comparing input against those localized strings, so
 * it only accepts text this same bundle produced.
 */
package de.CalmeTro.fly;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Nls
{
    private static final String OS = System.getProperty("os.name");
    private static final String BUNDLE_NAME = "de.CalmeTro.fly.Messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    
    private Nls()
    {
    }

    public static String getGenderString(Gender gender)
    {
        return getString(gender.isMale()?
                                "Properties.Person.genderMale"
                                :"Properties.Person.genderFemale");
    }

    public static Gender getGender(String genderName)
    {
        if(getGenderString(Gender.MALE).equals(genderName))
            return Gender.MALE;
        
        // Any text other than the two localized names throws IllegalArgumentException; null ends
        // here as well.
        if(!getGenderString(Gender.FEMALE).equals(genderName))
            throw new IllegalArgumentException("Unkown gender " + genderName);
        
        return Gender.FEMALE;
    }
    
    public static String getBooleanString(boolean b)
    {
        return b?
                getString("Boolean.yes")
                :
                getString("Boolean.no");
    }
    
    public static boolean getBoolean(String booleanString)
    {
        if(getBooleanString(true).equals(booleanString))
            return true;
        
        if(!getBooleanString(false).equals(booleanString))
            throw new IllegalArgumentException("Unknown boolean " + booleanString);
        
        return false;
    }


    public static String getRatingTypeString(RatingType rt)
    {
        StringBuilder b = new StringBuilder();
        b.append("RatingType.");
        // Spaces become underscores, so a name "A B" looks up key "RatingType.A_B".
        b.append(rt.getName().replace(' ', '_'));
        return getString(b.toString());
    }
    
    public static RatingType getRatingType(String typeName)
    {
        // Linear search over all values; with no match the assert fires when assertions are
        // enabled, otherwise null is returned.
        for(RatingType rt: RatingType.values())
            if(getRatingTypeString(rt).equals(typeName))
                return rt;

        assert false;
        return null;
    }


    public static String getLaunchMethodString(LaunchMethod method)
    {
        StringBuilder b = new StringBuilder();
        b.append("LaunchMethod.");
        b.append(method.getName());
        return getString(b.toString());
    }
    
    public static LaunchMethod getLaunchMethod(String launchMethodName)
    {
        for(LaunchMethod method: LaunchMethod.values())
            if(getLaunchMethodString(method).equals(launchMethodName))
                return method;

        assert false;
        return null;
    }

    
    public static String getString(String key) 
    {
        try 
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) 
        {
            // A missing key yields "!key!" instead of an exception, and reverse lookups still
            // match such placeholders.
            return '!' + key + '!';
        }
    }
    
    public static String getFormattedTemplate(String key, 
                                              Object... args)
    {
        String template = getString(key);
        MessageFormat formatter = new MessageFormat(template);
        // The arguments fill {0}, {1} and so on of the template in order.
        return formatter.format(args);
    }
    
    public static String getStringNoCr(String key) 
    {
        String msg = getString(key);
        // On Windows newline characters become spaces; other systems get the text unchanged.
        return OS.startsWith("Windows") 
                ? msg.replace('\n', ' ')
                : msg;
    }

}
