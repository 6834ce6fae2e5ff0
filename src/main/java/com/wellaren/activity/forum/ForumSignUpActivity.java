package com.wellaren.activity.forum;

/**
 * Another part of the larger program; here the declared screen opens for the module it is given.
 */
public final class ForumSignUpActivity extends ForumActivity {
}
