/*
 * Card data holding three function beans chosen at random, in random order, from a fixed list of
 * four; the constructor stores the process type and loads the beans once.
 */
package com.lorvono.ui;

import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.FunctionCardBean;
import com.valbelix.sty.view.card.model.BaseCardData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FunctionCard extends BaseCardData {
    List<FunctionCardBean> cards = new ArrayList<>();
    private AppEntity.ProcessType processType;

    public FunctionCard(AppEntity.ProcessType type) {
        this.processType = type;
        loadCards(type);
    }

    /**
     * Returns pickedCount distinct values from begin to end inclusive, or null if the range is
     * reversed or too small.
     */
    public static int[] pickDistinct(int begin, int end, int pickedCount) {

        if (end < begin || pickedCount > end - begin + 1) {
            return null;
        }

        int[] picked;

        int[] store = new int[end - begin + 1];

        for (int i = 0; i < store.length; i++) {
            store[i] = i + begin;
        }

        picked = new int[pickedCount];

        // randomly choose
        Random random = new Random();
        // Each pick swaps the chosen value to the end of the live part of store and shrinks that
        // part, so the value cannot be picked again; Math.abs of k % size keeps the index between
        // 0 and size - 1 even for negative k.
        int size = store.length;
        for (int i = 0; i < picked.length; i++) {
            int k = random.nextInt();
            int m = Math.abs(k % size);
            picked[i] = store[m];
            int temp = store[size - 1];
            store[size - 1] = store[m];
            store[m] = temp;

            size--;
        }

        return picked;
    }

    public void loadCards(AppEntity.ProcessType type) {
        List<FunctionCardBean> allList = new ArrayList<>();
        FunctionCardBean notificationCleaner = new FunctionCardBean(R.string.intro_4, R.drawable.guidetoclean, FunctionCardBean.ID_NOTIFICATION_CLEANER);
        FunctionCardBean batterySaver = new FunctionCardBean(R.string.battery_title, R.drawable.guidetobattery, FunctionCardBean.ID_BATTERY);
        FunctionCardBean gameBoost = new FunctionCardBean(R.string.games_title, R.drawable.guidetogames, FunctionCardBean.ID_GAME_BOOST);
        FunctionCardBean antivirus = new FunctionCardBean(R.string.antivirus_title, R.drawable.guidetoantivirus, 4);
        allList.add(notificationCleaner);
        allList.add(batterySaver);
        allList.add(gameBoost);
        allList.add(antivirus);

        // Gives three distinct indexes out of 0 to 3, such as [2, 0, 3], so one of the four beans
        // is left out each time.
        int[] index = pickDistinct(0, 3, 3);
        // cards is appended to, not cleared, so each further loadCards call adds three more beans.
        cards.add(allList.get(index[0]));
        cards.add(allList.get(index[1]));
        cards.add(allList.get(index[2]));
    }

    public List<FunctionCardBean> getCards() {
        return cards;
    }

    @Override
    public CardType getCardType() {
        return CardType.FuncitonCard;
    }

    public AppEntity.ProcessType getProcessType() {
        return this.processType;
    }
}
