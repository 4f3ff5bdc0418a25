package de.CalmeTro.skylog.oo;

/**
 * Alignment codes written unchanged to the ParaAdjust property of cells and ranges.
 */
public interface IParagraphProperties {

	 /**
     * This constant define what type of alignment is used in the paragraph.
     */
	public static final short ALIGN_UNDEFINED= 0;

    /**
     * This constant define what type of alignment is used in the paragraph.
     */
    public static final short ALIGN_RIGHT= 1;

    /**
     * This constant define what type of alignment is used in the paragraph.
     */
    public static final short ALIGN_LEFT= 0;

    /**
     * This constant define what type of alignment is used in the paragraph.
     */
    public static final short ALIGN_CENTER= 3;

    /**
     * This constant define what type of alignment is used in the paragraph.
     */
    public static final short ALIGN_BLOCK= 2;
}
