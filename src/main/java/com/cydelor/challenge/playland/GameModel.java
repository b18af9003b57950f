/*
 * Serializable data holder for one game, plus a fixed catalogue of four games with ids "00" to
 * "03". Two lookups map an id to its name string or its image drawable. gameName, backgroundColor
 * and backgroundImageRes hold Android resource ids rather than text or colour values, so they must
 * be resolved through Resources before display.
 */
package com.cydelor.challenge.playland;

import com.cydelor.challenge.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameModel implements Serializable {
    /**
     * The fixed serialVersionUID keeps instances serialized earlier readable after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    public String gameDes;
    public int backgroundColor;
    public int backgroundImageRes;
    public int mModelType = 1;

    /**
     * Holds a string resource id, not the name text itself.
     */
    public int gameName;
    public String packageUrl;
    public long packageSize;
    public int version;
    public String gameId;

    public int userCount = 0;
    public int preuserCount = 0;
    public int percent;
    public boolean showButton = false;

    /**
     * Constructors set only the id, and optionally the image; every other field keeps its default.
     */
    public GameModel(String gameId) {
        this.gameId = gameId;
    }

    public GameModel(String gameId, int backgroundImageRes) {
        this.gameId = gameId;
        this.backgroundImageRes = backgroundImageRes;
    }

    /**
     * Builds a new list on each call, so callers may change it freely. The order is knife hit,
     * bricks, flying chess, snake ladder.
     */
    public static List<GameModel> getGameList() {
        List<GameModel> models = new ArrayList<>();

        GameModel model1 = new GameModel("00");
        model1.gameName = R.string.sc_text_game_center_knife_hit;
        model1.backgroundColor = R.color.sc_game_background_purple_deep;
        model1.backgroundImageRes = R.drawable.sc_image_game_last_knife;
        models.add(model1);

        GameModel model2 = new GameModel("01");
        model2.gameName = R.string.sc_text_game_center_eliminate_bricks;
        model2.backgroundImageRes = R.drawable.sc_image_game_brick_elimination;
        model2.backgroundColor = R.color.sc_game_background_red;
        models.add(model2);

        GameModel model3 = new GameModel("02");
        model3.gameName = R.string.sc_text_game_center_flying_chess;
        model3.backgroundImageRes = R.drawable.sc_image_game_flying_chess;
        model3.backgroundColor = R.color.sc_game_background_yellow;
        models.add(model3);


        GameModel model4 = new GameModel("03");
        model4.gameName = R.string.sc_text_game_center_snake_ladder;
        model4.backgroundImageRes = R.drawable.sc_image_game_snake_ladder;
        model4.backgroundColor = R.color.sc_game_background_blue;
        models.add(model4);

        return models;
    }

    /**
     * Unknown ids fall back to the knife-hit name; for example, "07" yields the same string as
     * "00". A null id throws NullPointerException, as any switch on a null String does.
     */
    public static int getGameName(String gameId) {
        switch (gameId) {
            case "00":
                return R.string.sc_text_game_center_knife_hit;
            case "01":
                return R.string.sc_text_game_center_eliminate_bricks;
            case "02":
                return R.string.sc_text_game_center_flying_chess;
            case "03":
                return R.string.sc_text_game_center_snake_ladder;
        }
        return R.string.sc_text_game_center_knife_hit;
    }

    /**
     * Unlike getGameName, an unknown id falls back to the coming-soon drawable rather than the
     * first game's image. A null id throws as in getGameName.
     */
    public static int getGameImag(String gameId) {
        switch (gameId) {
            case "00":
                return R.drawable.sc_image_game_last_knife;
            case "01":
                return R.drawable.sc_image_game_brick_elimination;
            case "02":
                return R.drawable.sc_image_game_flying_chess;
            case "03":
                return R.drawable.sc_image_game_snake_ladder;
        }
        return R.drawable.sc_game_image_coming_soon;
    }


}
