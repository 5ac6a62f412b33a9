/*
 * Base for world subsystems, bound to one GameWorld at construction and given WorldData later,
 * with optional per-tick and post-load hooks and a required save.
 */
package com.belnenex.factorycontrolinc.world;

import com.belnenex.factorycontrolinc.world.data.WorldData;

public abstract class GameUtils
{
	public final GameWorld world;
	public WorldData data;
    public GameUtils( GameWorld world ) { this.world = world; }
    public void setData( WorldData data ) { this.data = data; }
    public void update( boolean isSecondTick ) {}
    public abstract void saveData();
    public void postLoad(){}
}
