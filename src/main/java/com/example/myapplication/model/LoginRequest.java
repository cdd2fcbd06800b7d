package com.example.myapplication.model;

/**
 * Body of /auth/login; the password is already encrypted.
 */
public class LoginRequest {
    private final String username;
    private final String password;

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
