package com.igexin.slavesdk;

public class MessageManager {
}
