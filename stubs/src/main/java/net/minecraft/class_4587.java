// Stand-in for Minecraft's MatrixStack (not served by any reachable registry): a stack of JOML matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public final class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        this.stack.push(new class_4665(new Matrix4f()));
    }

    public void method_22903() {
        this.stack.push(new class_4665(new Matrix4f(this.stack.peek().method_23761())));
    }

    public void method_22909() {
        this.stack.pop();
    }

    public class_4665 method_23760() {
        return this.stack.peek();
    }

    public void method_34425(Matrix4f matrix) {
        this.stack.peek().method_23761().mul(matrix);
    }

    public void method_22905(float x, float y, float z) {
        this.stack.peek().method_23761().scale(x, y, z);
    }

    public void method_46416(float x, float y, float z) {
        this.stack.peek().method_23761().translate(x, y, z);
    }

    /**
     * Position matrix only; Minecraft's entry also carries a normal matrix the transforms keep
     * updated.
     */
    public record class_4665(Matrix4f method_23761) {
    }
}
