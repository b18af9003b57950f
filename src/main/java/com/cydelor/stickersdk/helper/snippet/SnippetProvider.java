package com.cydelor.stickersdk.helper.snippet;

/** Hands the group loader the snippets of one render view. */
public interface SnippetProvider {
    BackgroundSnippet getBackground();

    BeautySnippet getBeauty();

    MakeupSnippet getMakeup();

    FaceAgingSnippet getFaceAging();

    FilterSnippet getFilter();

    StickerSnippet getSticker();
}
