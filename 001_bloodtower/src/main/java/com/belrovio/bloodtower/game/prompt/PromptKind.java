package com.belrovio.bloodtower.game.prompt;

/** Selection semantics for a prompt. */
public enum PromptKind {
    /** Read-only information card; no selection. */
    INFO,
    /** Pick players. */
    CHOOSE_PLAYERS,
    /** A decision between a few options. */
    DECISION,
    /** A live-vote yes/no. */
    VOTE
}
