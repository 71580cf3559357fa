package com.ixvivex.kl.event;

/**
 *"我"对附近单人发表动态
 */
public class NearSinglePersonPost {
}
