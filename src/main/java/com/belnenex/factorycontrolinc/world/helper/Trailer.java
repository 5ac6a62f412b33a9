/*
 * Plays a scripted building sequence in which groups of blocks copied from edit-mode selections
 * are recorded with a start delay and rebuilt over time. Alongside the building, a fixed timeline
 * moves the camera, shows and hides the UI, triggers overlay actions and reveals overlay sprites.
 * Groups are added with addBuilding and saved or loaded through write and read. startBuilding
 * frames the camera and registers the object in world.utils so update runs on each call. Every
 * five updates, each due group builds one block (type 0) or one whole column (type 1), with a
 * place sound while work remains; after the timeline ends, the UI is restored and the object
 * removes itself.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.helper.editmodes.BlockInfo;
import com.belnenex.factorycontrolinc.world.helper.editmodes.CopyHandler;
import com.belnenex.factorycontrolinc.world.render.GameCamera;

import java.io.IOException;
import java.util.Arrays;

public class Trailer extends GameUtils implements FileLoader.Serializable
{
    /**
     * Only logged by the no-argument constructor.
     */
    private final float zoomAddOn = 0.0027083333f;

    /**
     * Counts down to the next build tick and is reset to 5 after each one.
     */
    private transient int timer;
    /**
     * Updates elapsed since startBuilding, starting at -180; compared with each group's delay and
     * with the camera and end thresholds.
     */
    private transient int totalTimer;

    /**
     * Up to 60 recorded groups, of which only the first total are in use; each entry is an array
     * taken over from the copy handler.
     */
    private final Array<BlockInfo>[] arrays;
    /**
     * Progress per group: the next block index for type 0, the next column for type 1. It is not
     * saved; startBuilding recomputes it.
     */
    private final transient int[] indexArray;
    /**
     * Value of totalTimer at which each group starts building.
     */
    private final int[] delays;
    private final int[] types;
    /**
     * Exclusive end column for type 1 groups.
     */
    private final int[] endColumns;

    /**
     * Delay given to the next added group, changed in steps of 15.
     */
    private int currentDelay;

    private int total;

    private static final int FILE_VERSION=1;

    private float cameraX,cameraY;

    public Trailer(GameWorld world)
    {
        super(world);
        this.world=world;
        this.arrays=new Array[60];
        this.indexArray=new int[60];
        this.delays=new int[60];
        this.types=new int[60];
        this.endColumns=new int[60];

        prepare();
    }
    public GameWorld world;
    public Trailer(){
        super(null);
        Log.log("zoom addON: " + zoomAddOn);
        this.arrays=new Array[60];
        this.indexArray=new int[60];
        this.delays=new int[60];
        this.types=new int[60];
        this.endColumns=new int[60];

        prepare();
    }
    /**
     * Counts from the same -180 start as totalTimer and advances with it, so both sets of
     * thresholds are measured from the same point.
     */
    private int rsTimer;
    private static final int cameraInitialDelay=120;
    private Sprite[] sprites;
    /**
     * Loads five textures from a relative local path. Alpha 0 keeps each sprite hidden until the
     * timeline reveals it, and each is scaled to 1.2 times its texture size.
     */
    private void prepare(){
        String files[]={"frame.png","rotor.png","circuit.png","connector.png","motor.png"};
        sprites=new Sprite[files.length];
        for(int i=0;i<sprites.length;i++){
            Sprite s=new Sprite(new Texture(Gdx.files.local("../../desktop/data/trailer_src/"+files[i])));
            s.getColor().a=0f;
            s.setSize(s.getWidth()*1.2f, s.getHeight()*1.2f);
            sprites[i]=s;
        }
    }
    @Override
    public void update(boolean b)
    {
        timer--;
        totalTimer++;

        // The first camera move starts here; 10 units at 0.0167 per update take about 599 updates.
        if(totalTimer==cameraInitialDelay){
            //start moving the camera to 21,47
            moveCameraTo(21, 47, 2f, 10f);
        }
        rsTimer++;
        // The UI root is made visible at alpha 0 first, so the fade-in starts from transparent.
        if(rsTimer==440){//show the ui again
            Group g=world.ui.stage.getRoot();
            g.setVisible(true);
            g.getColor().a=0f;
            g.addAction(Actions.fadeIn(0.5f));
        }
        if(rsTimer==480){
            world.ui.overlay.processAction(13);
        }
        if(rsTimer==690){
            world.ui.overlay.processAction(10);
        }
        if(rsTimer==720){
            world.ui.overlay.processAction(16);
        }
        if(rsTimer==960){
            world.ui.overlay.processAction(10);
            world.ui.overlay.groupEx.addAction(Actions.fadeOut(0.5f));
            world.ui.pauseBtn.addAction(Actions.fadeOut(0.5f));
        }
        if(rsTimer==990){
            world.ui.rankUi.show();
        }
        if(rsTimer==1170){
            world.ui.popUpBgClicked();
            world.ui.stage.getRoot().setVisible(false);

            // Sprite positions use 64 units per tile with negative y for rows, matching
            // moveCameraTo; for example, 64*8.5 gives x 544.
            moveCameraTo(71, 29, 1.7f,1f);
            sprites[0].getColor().a=1f;
            sprites[0].setCenter(64*8.5f, -4320f);

            sprites[1].getColor().a=1f;
            sprites[1].setCenter(64*47.5f, -4320f);
        }

        if(rsTimer==1350){
            moveCameraTo(70, 85, 1.7f,1f);
            sprites[2].getColor().a=1f;
            sprites[2].setCenter(64*63.5f, -4320f);

            sprites[3].getColor().a=1f;
            sprites[3].setCenter(64*106.5f, -4320f);
        }
        if(rsTimer==1500){
            moveCameraTo(111, 74, 2f,1f);
            sprites[1].getColor().a=1f;
            sprites[1].setCenter(64*47.5f, -6816f);

            sprites[4].getColor().a=1f;
            sprites[4].setCenter(64*99.5f, -6816f);
        }

        // On each build tick, silent stays 1 only when every group is due and none has work left
        // after this tick, which suppresses the place sound.
        if (this.timer <= 0)
        {
            this.timer = 5;

            int silent = 1;

            for (int i = 0; i < this.total; ++i)
            {
                // Groups whose delay has not been reached are skipped but keep the sound on.
                if (this.delays[i] <= this.totalTimer)
                {
                    int index = this.indexArray[i];
                    Array<BlockInfo> array = this.arrays[i];

                    if (this.types[i] == 0)
                    {
                        if (index < array.size)
                        {
                            BlockInfo mi = array.get(index);
                            world.builder.buildBlockInfo(mi);
                            // The index advances after each block, and the sound is requested only
                            // if more blocks follow.
                            if (++this.indexArray[i] < array.size) silent = 0;
                        }
                    }
                    else if (this.types[i] == 1)
                    {
                        // Each column pass scans the whole group and builds every block in that
                        // column, so one build tick can place many blocks.
                        if (index < this.endColumns[i])
                        {
                            //build the whole column at once
                            for (BlockInfo mi : array)
                            {
                                if (mi.c == index) world.builder.buildBlockInfo(mi);
                            }

                            if (++this.indexArray[i] < this.endColumns[i]) silent = 0;
                        }
                    }
                }
                else
                {
                    silent = 0;
                }
            }

            // The renderer is revalidated on every build tick, even when nothing was built.
            world.renderer.validate(true, true);

            if (silent == 0)
            {
                world.handler.sound.place();
            }
        }
        if(cameraMoving){
            OrthographicCamera camera=world.gameCamera.camera;
            // Progress advances by 0.0167 per update, and the move ends by snapping exactly to the
            // target position and zoom.
            camMoveProgress+=0.0167f;
            if(camMoveProgress>=camMoveTime){
                cameraMoving=false;
                camera.position.set(camTargetX, camTargetY, 1f);
                camera.zoom=camTargetZoom;
            }else{
                float t=camMoveProgress/camMoveTime;

                // Smooth interpolation eases in and out; at t 0.5 the camera sits halfway between
                // source and target.
                float s=Interpolation.smooth.apply(t);
                camera.position.x=MathUtils.lerp(camSrcX, camTargetX, s);
                camera.position.y=MathUtils.lerp(camSrcY, camTargetY, s);
                camera.zoom=MathUtils.lerp(camSrcZoom, camTargetZoom, s);
            }
            world.gameCamera.updateCamera();
        }
        // A totalTimer above 2400 means 2581 updates have passed since startBuilding. Full alpha
        // is restored to the elements faded out at 960, and removing the object from world.utils
        // stops further updates.
        if(totalTimer>cameraInitialDelay*20){
            world.ui.stage.getRoot().setVisible(true);
            world.ui.overlay.groupEx.getColor().a=1f;
            world.ui.pauseBtn.getColor().a=1f;
            world.utils.removeValue(this, true);
        }

    }
    /**
     * Draws only the revealed sprites and begins and ends the batch itself.
     */
    public void draw(CustomSpriteBatch batch){
        batch.begin();
        for(Sprite s:sprites){
            if(s.getColor().a>0f) s.draw(batch);
        }
        batch.end();
    }
    private float camTargetX, camTargetY;
    private float camTargetZoom,camSrcZoom;
    private boolean cameraMoving;
    private float camMoveProgress,camMoveTime;
    private float camSrcX,camSrcY;
    /**
     * @param row target tile row
     * @param column target tile column
     * @param zoom target zoom, -1 keeps the current zoom
     * @param time duration of the move
     */
    private void moveCameraTo(float row,float column,float zoom,float time){
        OrthographicCamera camera=world.gameCamera.camera;
        camSrcX=camera.position.x;
        camSrcY=camera.position.y;
        camSrcZoom=camera.zoom;

        camTargetX=column*64;
        camTargetY=row*-64;
        camMoveTime=time;
        camTargetZoom=(zoom==-1)?camSrcZoom:zoom;

        camMoveProgress=0f;
        cameraMoving=true;
    }
    /**
     * Hides the UI even when no group is recorded. Otherwise it frames the camera at zoom 1.2,
     * with the view's left edge 100 units left of x 0 and its top edge 100 units above y 0, and
     * starts playback.
     */
    public void startBuilding()
    {
        world.ui.stage.getRoot().setVisible(false);

        if (this.total <= 0) return;

        cameraX=100f;cameraY=100f;

        GameCamera cam=world.gameCamera;
        cam.camera.zoom=1.2f;
        cam.viewArea.update();
        cam.camera.position.x = (cam.viewArea.w / 2f) - cameraX;
        cam.camera.position.y = -(cam.viewArea.h / 2f) + cameraY;
        cam.updateCamera();

        world.utils.add(this);
        // Progress is cleared, and each type 1 group restarts at its lowest block column,
        // replacing the column stored by addBuilding.
        Arrays.fill(this.indexArray, 0);
        for (int i = 0; i < this.total; ++i)
        {
            if (this.types[i] == 1) this.indexArray[i] = firstColumn(i);
        }
        // With timer 180 and totalTimer -180, the first build tick lands when totalTimer reaches
        // 0, so any group with a delay of 0 or less starts then.
        this.timer =180;
        this.totalTimer = -180;
        this.rsTimer=-180;
    }

    /**
     * Returns the lowest column in the group, bounded by its end column; an empty group returns
     * the end column and so builds nothing.
     */
    private int firstColumn(int i)
    {
        int c = this.endColumns[i];
        for (BlockInfo mi : this.arrays[i])
        {
            if (mi.c < c) c = mi.c;
        }
        return c;
    }

    /**
     * Stops playback and forgets all groups by zeroing total; entries past total are ignored.
     */
    public void reset()
    {
        world.utils.removeValue(this, true);
        this.currentDelay = 0;
        this.total = 0;
    }

    /**
     * Each call shifts the next group's delay by 15 updates and logs the result as seconds.
     */
    public void changeDelayTImer(boolean increase)
    {
        if (increase) this.currentDelay += 15;
        else this.currentDelay -= 15;

        Log.log("Delay Time:" + TextFormat.getSecond(this.currentDelay));
    }

    /**
     * Records the current edit-mode selection as a new group; an empty selection records nothing.
     * t 0 builds block by block, and t 1 builds column by column from cp.c up to cp.c + cCount; at
     * most 60 groups fit.
     */
    public void addBuilding(int t)
    {
        CopyHandler cp = world.editModeBuilder.copyHandler;
        cp.copySelection(true);
        Array<BlockInfo> array = cp.copiedBlocks;

        if (array.size <= 0) return;

        this.types[this.total] = t;
        this.delays[this.total] = this.currentDelay;
        this.arrays[this.total] = array;

        if (t == 0)
        {
            this.indexArray[this.total] = 0;
        }
        else if (t == 1)
        {
            this.indexArray[this.total] = cp.c;
            this.endColumns[this.total] = cp.c + cp.cCount;
        }

        // The handler gets a fresh array, so later copies leave the recorded group unchanged.
        cp.copiedBlocks = new Array<>();
        ++this.total;

        Log.log("Total : " + this.total + " DelayTime: " + this.currentDelay);
    }

    @Override
    public void write(DataWriter writer) throws IOException
    {
        // The order here must match read: version, the three 60-slot arrays, the delay, total,
        // then one block array per group.
        writer.opt(FILE_VERSION);
        writer.opt(this.delays);
        writer.opt(this.types);
        writer.opt(this.endColumns);
        writer.opt(this.currentDelay);
        writer.opt(this.total);

        for (int i = 0; i < this.total; ++i)
        {
            writer.write(this.arrays[i]);
        }
    }

    @Override
    public void read(DataReader reader) throws IOException
    {
        // Stores the saved version on the reader before the remaining fields are read.
        reader.version = reader.opt();
        reader.optFillArray(this.delays);
        reader.optFillArray(this.types);
        reader.optFillArray(this.endColumns);

        this.currentDelay = reader.opt();
        this.total = reader.opt();

        for (int i = 0; i < this.total; ++i)
        {
            this.arrays[i] = reader.getArray(BlockInfo.class);
        }
    }

    /**
     * Writes nothing to the world save; recorded groups persist only through write.
     */
    @Override
    public void saveData()
    {}
}
