/*
 * Reports only isOk as true, so and ranks it below every other result.
 */
package de.CalmeTro.skylog.util.check;

/**
 * Everything is done, nothing wrong.
 */
class Ok extends Check {
    Ok() {}
    
    Ok(String msg) {
    	super(msg);
    }
    
    Ok(Object ref) {
        super(ref);
    }

    @Override
    public boolean isOk() {
        return true;
    }

}
