/*
 * Groups promotions into three slots keyed "Slot1", "Slot2" and "Slot3". Each slot holds a list of
 * CommunityPromotionData, and unknown keys are ignored. A slot missing from the JSON stays null,
 * and toString prints it as "null".
 */
package com.ralnetra.android.hotelfinder.map.community;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromotionsPerSlotData {

    @JsonProperty(value = "Slot1")
    private List<CommunityPromotionData> mSlotOne;

    @JsonProperty(value = "Slot2")
    private List<CommunityPromotionData> mSlotTwo;

    @JsonProperty(value = "Slot3")
    private List<CommunityPromotionData> mSlotThree;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{Slot1:").append(mSlotOne).append(",Slot2:").append(mSlotTwo).append(",Slot3:").append(mSlotThree).append('}');
        return builder.toString();
    }
}
