/*
 * Holds a game's saved state and serialises it with the DataWriter/DataReader pair. write() emits
 * a version number, then every scalar, array and list field in a fixed order, then hands off to
 * each nested data object and finally to the block array. read() consumes exactly the same
 * sequence, so the two methods must be edited together or every later field is read from the wrong
 * position. The version that read() gets back decides whether later additions such as the reward
 * list are present.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.world.data.arrays.BlockArray;

import java.io.IOException;

public final class WorldData implements FileLoader.Serializable {
    /**
     * Written first by write(); read() loads rewardsData only when the stored value is at least 2,
     * so files written at version 1 still load.
     */
    private static final int FILE_VERSION = 2;

    /** Identity */
    public int id;
    public String fileName;
    public String gameName;

    public int money;
    public int gameTime;

    /**
     * Only column has an initializer (50); row starts at 0, and read() overwrites both.
     */
    public int row, column = 50;
    public int pricePerBlock = 1000;

    public int difficultyLevel;

    /* Camera Data */
    public float cameraPosX;
    public float cameraPosY;
    public float cameraZoom = 1.1f;

    public boolean showMapExpandBtn;

    public boolean finalTaskAvailable;

    public boolean gameCompleted;

    /** UI */
    public int[] uiSelectedBuildings;

    public Array<ItemData> itemsData;
    public Array<BuildingData> buildingData;
    public Array<RewardData> rewardsData;

    /**
     * The nested data objects are created up front because read() fills the existing instances
     * through their own read(in) and never constructs new ones.
     */
    public ResearchCenterData rcData = new ResearchCenterData();
    public StorageData storageData = new StorageData();
    public BankingData bankingData = new BankingData();

    public ShopData shopData = new ShopData();
    public TradingData tradingData = new TradingData();

    public PowerData powerData = new PowerData();

    public AreaExpandData expandData = new AreaExpandData();

    public BlockArray blocks;

    @Override
    public void write(DataWriter out) throws IOException {
        // Each value goes out through opt or write, and read() must fetch it with the matching opt
        // or get call at the same position.
        out.opt(FILE_VERSION)
                .opt(id)
                .write(fileName)
                .write(gameName)
                .write(money)
                .opt(gameTime)
                .opt(row)
                .opt(column)
                .opt(difficultyLevel)
                .opt(pricePerBlock)
                .write(cameraPosX)
                .write(cameraPosY)
                .write(cameraZoom)
                .opt(uiSelectedBuildings)
                .write(showMapExpandBtn)
                .write(finalTaskAvailable)
                .write(gameCompleted)
                .write(itemsData)
                .write(buildingData)
                .write(rewardsData);

        // Each nested object then writes its own section, and this order must match the sequence
        // of read calls in read().
        rcData.write(out);
        storageData.write(out);
        bankingData.write(out);
        shopData.write(out);
        tradingData.write(out);
        powerData.write(out);
        expandData.write(out);
        out.write(blocks);
    }

    @Override
    public void read(DataReader in) throws IOException {
        // The version is kept on the reader itself, where the rewards check below consults it.
        in.version = in.opt();
        id = in.opt();
        fileName = in.getString();
        gameName = in.getString();
        money = in.getInt();
        gameTime = in.opt();
        row = in.opt();
        column = in.opt();
        difficultyLevel = in.opt();
        pricePerBlock = in.opt();
        cameraPosX = in.getFloat();
        cameraPosY = in.getFloat();
        cameraZoom = in.getFloat();
        uiSelectedBuildings = in.optArray();
        showMapExpandBtn = in.getBoolean();
        finalTaskAvailable = in.getBoolean();
        gameCompleted = in.getBoolean();
        itemsData = in.getArray(ItemData.class);
        buildingData = in.getArray(BuildingData.class);

        // A version-1 file goes straight from the building list to the research centre section, so
        // it gets an empty list (initial capacity 4) instead of reading any data for rewards.
        if (in.version >= 2) {
            rewardsData = in.getArray(RewardData.class);
        } else {
            rewardsData = new Array<>(4);
        }

        rcData.read(in);
        storageData.read(in);
        bankingData.read(in);
        shopData.read(in);
        tradingData.read(in);
        powerData.read(in);
        expandData.read(in);
        blocks = in.getBlockArray();
    }

}
