/*
 * Callback target for the timed UI actions: indexed events and clickability.
 */
package com.belnenex.factorycontrolinc.utils.ui.actions;

public interface ActionHandler
{
	void processAction( int action );
	void setClickable( boolean clickable );
}
