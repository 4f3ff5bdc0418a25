package de.CalmeTro.skylog.util.check;

/**
 * Something's wrong, but you may still proceed.
 */
class Warning extends Complete {
    Warning() {}
    
    Warning(String msg) {
    	super(msg);
    }
    
    Warning(Object ref) {
        super(ref);
    }

    @Override
    public boolean isWarning() {
        // Extends Complete, so a page with only warnings still counts as complete.
        return true;
    }

}
