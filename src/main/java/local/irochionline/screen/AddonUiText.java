/*
 * Converts raw menu and tooltip strings into Korean display text in two stages. clean strips
 * formatting codes, listed symbols and extra whitespace, and turns null into an empty string.
 * translate runs clean first, then swaps whole labels for exact matches, and finally hands the
 * result to phrases, which rewrites known English fragments inside longer lines. Cleaning must
 * come first so that colour codes or icons do not stop a label from matching.
 */
package local.irochionline.screen;

public final class AddonUiText {
    private AddonUiText() {
    }

    /**
     * Never returns null: a null input becomes an empty string.
     */
    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        // The steps run in this order. It removes section-sign and ampersand format codes, then
        // hex colour runs (ampersand-hash plus six hex digits, optionally more colon-hash groups
        // and a trailing colon letter), then the listed icons, then leading question marks.
        // Whitespace is collapsed last so the gaps left by removals shrink too. Example: "§a★ Next
        // Page" becomes "★ Next  Page", then " Next  Page", then "Next Page".
        return text.replaceAll("(?i)§[0-9A-FK-OR]", "")
                .replaceAll("(?i)&[0-9A-FK-OR]", "")
                .replaceAll("(?i)&#[0-9A-F]{6}(?::#[0-9A-F]{6})*(?::[A-Z])?", "")
                .replaceAll("[⚔★✦✖✓✔⚡⚠◯◊▊📊⏳◄►↻👑🥈🥉]", "")
                .replaceAll("^[?]+\\s*", "")
                .replaceAll("\\s+", " ")
                .strip();
    }

    public static String translate(String text) {
        text = clean(text);
        // Matching is exact and case-sensitive against the whole cleaned string, so "Next" matches
        // but "Next Page:" does not. Text with no match passes through unchanged.
        text = switch (text) {
            case "Help" -> "도움말";
            case "Close" -> "닫기";
            case "Back" -> "뒤로";
            case "Previous Page", "Prev" -> "이전 쪽";
            case "Next Page", "Next" -> "다음 쪽";
            case "Refresh" -> "새로고침";
            case "Cancel" -> "취소";
            case "Confirm" -> "확인";
            case "Rewards:" -> "보상:";
            case "Rewards" -> "보상";
            case "Active" -> "진행 중";
            case "Expired" -> "만료";
            case "Completed" -> "완료";
            case "Species" -> "종";
            case "Level" -> "레벨";
            case "Name" -> "이름";
            case "Id", "ID" -> "ID";
            case "Nature" -> "성격";
            case "Male" -> "수컷";
            case "Female" -> "암컷";
            case "Genderless" -> "무성";
            case "Yes", "TRUE", "True" -> "예";
            case "No", "FALSE", "False" -> "아니요";
            case "ON" -> "켜짐";
            case "OFF" -> "꺼짐";
            case "Any" -> "제한 없음";
            case "any Pokémon" -> "모든 포켓몬";
            case "None", "none" -> "없음";
            case "Base", "base", "default" -> "기본";
            case "Unknown" -> "알 수 없음";
            case "Never" -> "없음";
            case "Invalid", "Invalid date" -> "잘못된 정보";
            case "Normal" -> "일반";
            default -> text;
        };
        // phrases runs on every result, including labels already translated above, so fragments
        // inside longer lines are still caught.
        return phrases(text);
    }

    private static String phrases(String text) {
        // Pairs are applied in array order, and longer keys must precede the shorter keys they
        // contain. If "Prev" came before "Previous Page", it would turn that text into "이전 쪽ious
        // Page". "Invader Status & Blessings" before "Invader Status" follows the same rule. One
        // pair maps to an empty string, which deletes that hint.
        for (String[] pair : new String[][] {
                {"Rewards:", "보상:"}, {"Unknown reward", "알 수 없는 보상"},
                {"Previous Page", "이전 쪽"}, {"Next Page", "다음 쪽"}, {"◄ Prev", "이전 쪽"},
                {"Prev", "이전 쪽"}, {"Next ►", "다음 쪽"}, {"Refresh", "새로고침"}, {"Page ", "페이지 "},
                {"Top Players & Parties", "상위 플레이어·파티"}, {"Live Damage Log", "실시간 피해 기록"},
                {"Titan Damage Log", "월드보스 피해 기록"}, {"Invader Damage Log", "침공 보스 피해 기록"},
                {"Invader Status & Blessings", "침공 상태 · 축복"}, {"Invader Status", "침공 상태"},
                {"GLOBAL INVADER STATUS", "전체 침공 상태"}, {"Current Multipliers:", "현재 배율:"},
                {"Stats Multipliers:", "능력 배율:"}, {"Effects:", "효과:"},
                {"General Scarcity", "전체 보상 감소"},
                {"There is no active Titan boss!", "현재 출현한 월드보스가 없습니다!"},
                {"There is no active Invader!", "현재 활성 침공 보스가 없습니다!"},
                {"Despawns in:", "사라지기까지:"}, {"Most Boss Kills", "보스 격파 순위"},
                {"Top Titan XP", "월드보스 경험치 순위"}, {"Most Bosses Fought", "보스 참가 횟수 순위"},
                {"Most Damage Dealt", "누적 피해량 순위"}, {"Most First Hits", "첫 타격 순위"},
                {"Party Overview", "파티 현황"}, {"No Party", "가입한 파티 없음"},
                {"Use /titans party create <name>", "/titans party create <이름> 으로 파티를 만들 수 있습니다"},
                {"In Boss Fight", "보스 전투 중"}, {"Idle", "대기 중"}, {"Summary", "요약"},
                {"Leader", "파티장"}, {"Member", "파티원"}, {"Online", "온라인"},
                {"Offline", "오프라인"}, {"Select a Recipient", "받을 사람 선택"},
                {"Select Gift Recipient", "선물 받을 사람 선택"},
                {"Pick an online player to receive your gift", ""},
                {"Click to select this player", "플레이어 선택"}, {"CONFIRM PURCHASE", "구매 확인"},
                {"CANCEL", "취소"}, {"Confirm Purchase", "구매 확인"},
                {"Titan Shard Shop", "월드보스 조각 상점"},
                {"Left-Click to buy for yourself", "좌클릭: 본인에게 구매"},
                {"Right-Click to gift this item", "우클릭: 다른 플레이어에게 선물"}
        }) {
            // String.replace swaps every literal occurrence, with no regex, and each pair sees the
            // output of the earlier pairs.
            text = text.replace(pair[0], pair[1]);
        }
        // Exact value forms such as "Shiny: TRUE" are replaced before the bare "Shiny: " prefix.
        // "SAtk:" and "SDef:" go before "Atk:" and "Def:", because otherwise "SAtk: 31" would
        // become "S공격: 31" instead of "특공: 31".
        text = text.replace("Shiny: TRUE", "이로치: 예").replace("Shiny: FALSE", "이로치: 아니요")
                .replace("Breedable: TRUE", "교배 가능: 예").replace("Breedable: FALSE", "교배 가능: 아니요")
                .replace("Untradeable: TRUE", "교환 불가: 예").replace("Untradeable: FALSE", "교환 불가: 아니요")
                .replace("Gender: Male", "성별: 수컷").replace("Gender: Female", "성별: 암컷")
                .replace("Gender: Genderless", "성별: 무성").replace("Palette: none", "스킨: 없음")
                .replace("Palette: None", "스킨: 없음").replace("Palette: NONE", "스킨: 없음")
                .replace("Level: ", "레벨: ").replace("Shiny: ", "이로치: ").replace("Palette: ", "스킨: ")
                .replace("Gender: ", "성별: ").replace("Breedable: ", "교배 가능: ")
                .replace("Friendship: ", "친밀도: ").replace("Nature: ", "성격: ")
                .replace("Form: ", "폼: ").replace("Size: ", "크기: ").replace("Ability: ", "특성: ")
                .replace("Untradeable: ", "교환 불가: ").replace("IVs", "개체값")
                .replace("EVs", "노력치").replace("Moves", "기술").replace("SAtk:", "특공:")
                .replace("SDef:", "특방:").replace("Spd:", "스피드:").replace("Atk:", "공격:")
                .replace("Def:", "방어:");
        return text;
    }
}
