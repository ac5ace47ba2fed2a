# The tower: werewolves on a vine wall, narrow edges turned back, the stele carried over
# spikes and an iron door that gives up and pushes, from left to right on one floor.
MAP = dict(w=110, h=16, areas=[
    (0, 0, 14, 109, 15),       # floor: feet line y 335
    (5, 6, 2, 20, 13),         # vine wall (climb zone) down to the floor
    (11, 34, 8, 39, 8),        # narrow edge A
    (11, 42, 8, 47, 8),        # narrow edge B, two tiles on: turn, two-hand hold, turn back
])

LEVEL = dict(
    title='The tower', map=MAP,
    actors=[
        (0, (0x68, 0, 48, 335), []),                 # 0 hero
        # werewolves on the wall (action 28), HP 20; 1 and 2 wait with the hero inside their wide box,
        # 3 climbs toward the hero (small box)
        (2, (0x48, 28, 170, 150, -150, -250, 150, 250), [20, 0, 0, 0]),   # 1 above the hero's way up
        (2, (0x48, 28, 330, 236, -150, -250, 150, 250), [20, 0, 0, 0]),   # 2 below the hero's way right
        (2, (0x48, 28, 480, 195, -24, -40, 24, 0), [20, 0, 0, 0]),        # 3 comes to the hero
        (25, (0x68, 0, 1350, 335), []),              # 4 stele
        (43, (0x68, 0, 1550, 335), [6, 6, 0]),       # 5 spikes: waits 6, 6, first 0
        (26, (0x48, 0, 1700, 335, -12, -96, 12, 0), [1]),  # 6 wall: breaking it lets the stele go
        # 7 iron door: step 20 a press, duration 100, recede -3, -, closed 0, opening 1, opened 2, wait 3, push 4
        (24, (0x48, 0, 1900, 335, -40, -96, 40, 0), [20, 100, -3, 0, 0, 1, 2, 3, 4, 0]),
        (14, (0x20, 4, 2500, 335), []),              # 8 level end
    ],
    texts=['Climb the tower.'])
