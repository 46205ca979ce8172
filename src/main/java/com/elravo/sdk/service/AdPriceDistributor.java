/*
 * Re-ranks bids among ad adapters. From the chosen adapters it picks those flagged for price
 * redistribution, gathers a bid for each participating adapter, and sorts the bids from highest to
 * lowest. It then hands them out in that order: the i-th flagged chosen adapter receives the i-th
 * highest bid as an extra on its ad info.
 */
package com.elravo.sdk.service;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.fetchad.FetchPriceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 将参与方的出价按从高到低重新分发给选中的 adapter。
 */
public class AdPriceDistributor {

    /**
     * 收集参与方的出价信息，按价格从高到低排序后，依次写入 {@code chosenAdapters} 中需要重新分发价格的 adapter。
     *
     * @param chosenAdapters   最终选中的广告列表
     * @param selectedAdapters 参与竞价的 adapter 候选集合
     */
    public static void distributePrices(@NonNull List<AdnAdapter> chosenAdapters,
                                         @NonNull List<AdnAdapter> selectedAdapters) {
        // Nothing can receive a price when no adapter was chosen; the same early exit follows when
        // none of them is flagged.
        if (chosenAdapters.isEmpty()) {
            return;
        }

        // 选出需要重新分发价格的 adapter
        List<AdnAdapter> sortCandidates = new ArrayList<>();
        for (AdnAdapter adapter : chosenAdapters) {
            if (adapter.getAdInfo().needsPriceRedistribution()) {
                sortCandidates.add(adapter);
            }
        }
        if (sortCandidates.isEmpty()) {
            return;
        }

        // 收集参与方的出价：需要重新分发的取其分发价，未被选中的取其自身出价
        List<FetchPriceInfo> bidPriceInfos = new ArrayList<>();
        // Iterates a copy of the candidate list. One adapter can contribute two entries: its
        // redistribution price when flagged, and its own price with ADN and placement id when it
        // was not chosen. Membership in the chosen list uses equals.
        for (AdnAdapter adapter : new ArrayList<>(selectedAdapters)) {
            if (adapter.getAdInfo().needsPriceRedistribution()) {
                bidPriceInfos.add(new FetchPriceInfo(adapter.getAdInfo().getRedistributionPrice()));
            }
            if (!chosenAdapters.contains(adapter)) {
                bidPriceInfos.add(new FetchPriceInfo(adapter.getAdnInfo().getAdnId(), adapter.getAdnInfo().getPlacementId(), adapter.getAdInfo().getPrice()));
            }
        }
        if (bidPriceInfos.isEmpty()) {
            return;
        }

        // Example: bids 3.0, 8.0, 5.0 become 8.0, 5.0, 3.0. With flagged chosen adapters A and B,
        // A gets 8.0 and B gets 5.0.
        sortByPriceDesc(bidPriceInfos);

        // 按名次顺序把第 i 高的出价写入第 i 个候选 adapter
        int index = 0;
        for (AdnAdapter chosenAdapter : sortCandidates) {
            // Stops when candidates outnumber bids, so later candidates get no new extra.
            if (index >= bidPriceInfos.size()) {
                break;
            }
            chosenAdapter.getAdInfo().putExtra(1066, bidPriceInfos.get(index));
            index++;
        }
    }

    /**
     * 按价格降序排序（价格高的在前）。
     */
    private static void sortByPriceDesc(@NonNull List<FetchPriceInfo> bidPriceInfos) {
        Collections.sort(bidPriceInfos, new Comparator<FetchPriceInfo>() {
            @Override
            public int compare(FetchPriceInfo a, FetchPriceInfo b) {
                // The arguments are swapped so the higher price sorts first.
                return Double.compare(b.getPrice(), a.getPrice());
            }
        });
    }
}
