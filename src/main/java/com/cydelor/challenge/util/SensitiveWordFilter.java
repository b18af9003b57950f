/*
 * Detects and masks listed words and phone-number-like digit runs in text. init reads word lists
 * from ten raw resources, lowercases each line and wraps it in spaces, and builds
 * sensitiveWordTrie, a nested map trie shared by every later check; before init succeeds, no word
 * is ever found. The scanners lowercase and space-pad the input and walk the trie from each
 * offset, so a listed word only matches as a whole space-delimited token. The replace methods run
 * the scan on a background thread and hand the masked result to a SensitiveWordCallback through
 * DisplayUtils.runOnMainThread.
 */
package com.cydelor.challenge.util;

import android.content.Context;

import com.cydelor.challenge.R;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SensitiveWordFilter {

    public static String TAG = "SensitiveWordsUtils";

    // Each node maps a Character to its child node and holds "isEnd" as "1" where a listed word
    // ends, "0" elsewhere; the String key cannot clash with the Character keys.
    public static HashMap sensitiveWordTrie;

    // Words sharing a prefix share nodes, and a word that is a prefix of another marks an inner
    // node as an end. An empty word set returns early and leaves any existing trie in place.
    private static void buildTrie(Context context) throws Exception {
        Set<String> sensitiveWordSet = loadWordSet(context);
        if (sensitiveWordSet == null || sensitiveWordSet.size() <= 0) {
            return;
        }
        sensitiveWordTrie = new HashMap(sensitiveWordSet.size());
        for (String word : sensitiveWordSet) {
            HashMap currentMap = sensitiveWordTrie;
            for (int i = 0; i < word.length(); i++) {
                char keyChar = word.charAt(i);
                Object wordTile = currentMap.get(keyChar);
                if (wordTile != null) {
                    currentMap = (HashMap) wordTile;
                } else {
                    HashMap newWordTile = new HashMap();
                    newWordTile.put("isEnd", "0");
                    currentMap.put(keyChar, newWordTile);
                    currentMap = newWordTile;
                }
                if (i == word.length() - 1) {
                    currentMap.put("isEnd", "1");
                }
            }
        }
    }

    /**
     * 读取敏感词库中的内容，将内容添加到set集合中
     */
    public static Set<String> loadWordSet(Context context) throws Exception {
        Integer[] stringResources = new Integer[]{
                R.raw.de,
                R.raw.it,
                R.raw.ja,
                R.raw.ko,
                R.raw.en,
                R.raw.es,
                R.raw.hi,
                R.raw.pt,
                R.raw.ru,
                R.raw.ar
        };
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < stringResources.length; i++) {
            InputStream resources = context.getResources().openRawResource(stringResources[i]);
            InputStreamReader read = new InputStreamReader(resources, "UTF-8");
            try {
                //每次读取一行字符串，将其加入set集合中
                BufferedReader bufferedReader = new BufferedReader(read);
                String txt = null;
                while ((txt = bufferedReader.readLine()) != null) {
                    // Padding the line in spaces stores "bad" as " bad ", which can only match a
                    // whole word in padded text.
                    txt = " " + txt.toLowerCase() + " ";
                    set.add(txt);
                }
            } catch (Exception e) {
                throw e;
            } finally {    //关闭文件流
                read.close();
            }
        }
        return set;
    }

    // Synchronized so calls build one at a time. A read failure is printed and leaves the previous
    // trie, or null, in place.
    public synchronized static void init(Context context) {
        try {
            buildTrie(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Walks the trie from offset and returns the length of the last word end reached, or 0 when
    // none is reached or the match is shorter than 2. matchType 1 stops at the first end, any
    // other value keeps going for the longest: on " bad boy " with words " bad " and " bad boy ",
    // type 1 gives 5 and type 2 gives 9.
    private static int matchLength(String text, int offset, int matchType) {
        if (sensitiveWordTrie == null) {
            return 0;
        }
        int matchCount = 0;
        int endCount = 0;
        boolean endFlag = false;
        Map currentMap = sensitiveWordTrie;

        for (int i = offset; i < text.length(); i++) {
            currentMap = (Map) currentMap.get(text.charAt(i));
            if (currentMap == null) {
                break;
            }
            matchCount++;
            if ("1".equals(currentMap.get("isEnd"))) {
                endFlag = true;
                endCount = matchCount;
                if (1 == matchType) {
                    break;
                }
            }
        }
        matchCount = endCount;
        if (matchCount < 2 || !endFlag) {
            matchCount = 0;
        }
        return matchCount;
    }

    public static boolean hasSensitiveWord(String text, int matchType) {
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        // Lowercased and padded the same way as the stored words, so a word at either end of the
        // text can still match.
        text = text.toLowerCase();
        text = " " + text + " ";
        boolean flag = false;
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < text.length(); i++) {
            if (matchLength(text, i, matchType) > 0) {
                flag = true;
            }
        }
        long endTime = System.currentTimeMillis();
        LogUtils.logDebug(TAG, "check time:" + (endTime - startTime));
        return flag;
    }

    // Only spaces are removed before scanning, so "123 456 789" becomes one 9-digit run and
    // returns true, while "123-456-789" leaves three 3-digit runs and returns false. The pattern
    // has no groups, so the inner loop runs once per run.
    public static boolean containsPhoneNumber(String text) {
        boolean phoneNumber = false;
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        text = text.replaceAll(" +", "");
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int count = matcher.groupCount();
            for (int i = 0; i <= count; i++) {
                if (matcher.group().length() >= 9 && matcher.group().length() <= 13)
                    phoneNumber = true;
            }
        }
        return phoneNumber;
    }

    public static boolean containsSensitiveWord(String text) {
        return hasSensitiveWord(text, 2);
    }

    // Expects text already lowercased and padded by the caller. After a hit the scan resumes at
    // its closing space, so a following word sharing that space is still found.
    public static Set<String> findSensitiveWords(String text, int matchType) {
        long startTime = System.currentTimeMillis();
        Set<String> sensitiveWordList = new HashSet<String>();
        for (int i = 0; i < text.length(); i++) {
            int length = matchLength(text, i, matchType);
            if (length > 0) {
                String sensitiveWord = text.substring(i, i + length);
                sensitiveWordList.add(sensitiveWord);
                // For a 5-character hit at i = 2, i becomes 5 and the loop's increment moves to 6,
                // the hit's closing space.
                i = i + length - 2;
            }
        }
        long endTime = System.currentTimeMillis();
        LogUtils.logDebug(TAG, "check time:" + (endTime - startTime));
        return sensitiveWordList;
    }

    // A hit-free result is the caller's text unchanged, while a masked result is the whole text
    // lowercased, trimmed, and masked including the words' padding spaces: " bad " in "A Bad day"
    // with '*' gives "a*****day".
    public static void replaceSensitiveWords(final String text, final char replaceChar, final int matchType, final SensitiveWordCallback callback) {
        DisplayUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                final String paddedText = " " + text + " ";
                String trimText = paddedText.toLowerCase();

                Set<String> sensitiveWordSet = findSensitiveWords(trimText, matchType);
                boolean hasSensitive = !sensitiveWordSet.isEmpty();
                trimText = maskWords(trimText, sensitiveWordSet, replaceChar);
                final boolean finalHasSensitive = hasSensitive;
                final String finalTrimText = trimText;
                DisplayUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (finalHasSensitive) {
                                callback.onFiltered(finalTrimText.trim());
                            } else if (paddedText.length() >= 2) {
                                callback.onFiltered(paddedText.substring(1, paddedText.length() - 1));
                            } else {
                                callback.onFiltered(paddedText);
                            }
                        }
                    }
                });


            }
        });
    }

    // The messages are edited on a background thread, so the list should not be changed until
    // onMessagesFiltered runs.
    public static void replaceSensitiveWordsInMessages(List<ChatMessageModel> chatMessageList, char replaceChar, int matchType, SensitiveWordCallback callback) {
        Runnable runnable = new ChatMessageFilterTask(chatMessageList, matchType, replaceChar, callback);
        DisplayUtils.runOnBackground(runnable);
    }

    // Masks every occurrence of each word in text, found in the unmasked text, so words that
    // share a space are all masked.
    private static String maskWords(String text, Set<String> words, char replaceChar) {
        // Every replacement is as long as the word, so indexes found in the unmasked text still
        // line up in masked.
        String masked = text;
        for (String word : words) {
            for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + 1)) {
                masked = masked.substring(0, i) + repeatChar(replaceChar, word.length())
                        + masked.substring(i + word.length());
            }
        }
        return masked;
    }

    private static String repeatChar(char c, int count) {
        String builder = String.valueOf(c);
        for (int i = 1; i < count; i++) {
            builder = builder + c;
        }
        return builder;
    }

    // Receives results posted through DisplayUtils.runOnMainThread: onFiltered from
    // replaceSensitiveWords, and onMessagesFiltered from replaceSensitiveWordsInMessages with the
    // same list whose messages were edited in place.
    public interface SensitiveWordCallback {

        void onFiltered(String newString);

        void onMessagesFiltered(List<ChatMessageModel> messages);

    }

    // Masks text messages in place: only msgType 1 is scanned, a hit replaces body with the masked
    // lowercased text and sets hasSensitiveWords to 1, a clean message gets 0 and keeps its body,
    // and other types are left untouched.
    static final class ChatMessageFilterTask implements Runnable {

        final List messages;

        final int mode;

        final char replacement;

        final SensitiveWordFilter.SensitiveWordCallback callback;

        ChatMessageFilterTask(List messages, int mode, char replacement, SensitiveWordFilter.SensitiveWordCallback callback) {
            this.messages = messages;
            this.mode = mode;
            this.replacement = replacement;
            this.callback = callback;
        }

        @Override
        public void run() {
            for (ChatMessageModel message : (List<ChatMessageModel>) messages) {
                if (message.msgType == 1) {
                    String trimText = " " + message.body + " ";
                    trimText = trimText.toLowerCase();

                    Set<String> sensitiveWordSet = findSensitiveWords(trimText, mode);
                    boolean updated = !sensitiveWordSet.isEmpty();
                    trimText = maskWords(trimText, sensitiveWordSet, replacement);

                    //if contains sensitive words
                    if (updated) {
                        message.body = trimText.trim();
                        message.hasSensitiveWords = 1;
                    } else {
                        message.hasSensitiveWords = 0;
                    }
                }
            }
            FilterResultNotifier notifier = new FilterResultNotifier(this);
            DisplayUtils.runOnMainThread(notifier);
        }

        /**
         * Posted back after the loop so the callback sees every message already processed; a null
         * callback is skipped.
         */
        class FilterResultNotifier implements Runnable {

            final ChatMessageFilterTask task;

            FilterResultNotifier(ChatMessageFilterTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                SensitiveWordCallback cb = task.callback;
                if (cb != null) {
                    cb.onMessagesFiltered(task.messages);
                }
            }
        }
    }

}
