/*
 * Keeps isComplete true and adds isError true, so pageCompleteResult returns false.
 */
package de.CalmeTro.skylog.util.check;

/**
 * An error.
 */
class Error extends Complete {
    Error() {}
    
    Error(String msg) {
    	super(msg);
    }

    Error(Object ref) {
        super(ref);
    }

    @Override
    public boolean isError() {
        return true;
    }

}
